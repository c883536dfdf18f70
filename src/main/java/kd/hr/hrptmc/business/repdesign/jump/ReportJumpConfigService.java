/*
 * Turns report jump rules into navigation from one analysis report to another, and keeps those
 * rules stored and consistent. At design time, rules are loaded from and saved to the
 * hrptmc_reportjump entity. They are pruned when fields are deleted or transposed, and checked
 * against the target reports and filter mappings that exist. At click time, clickLink or
 * chartClickLink picks a rule, finds the target report, turns the clicked values into QFilters,
 * and getJumpFormShowParameter serializes them into custom parameters of the preview form. When
 * that form opens, addJumpQFilters reads the same parameter keys back into the report's filter
 * info, so the keys written and read must stay in step.
 */
package kd.hr.hrptmc.business.repdesign.jump;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.util.AdminOrgUtils;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;

/**
 * Holds no per-request state apart from the jump-config helper, so one shared instance serves
 * every caller; the constant interfaces are implemented only to get their constants.
 */
public class ReportJumpConfigService implements ReportManageConstants, ReportManageConstants.RptJumpConfigConstants {

    /**
     * Volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to an instance that is only partly built.
     */
    private static volatile ReportJumpConfigService service = null;
    /**
     * Bound to the hrptmc_reportjump entity. It is the single access point used by
     * queryReportJumpConfig, saveReportJumpConfig, deleteReportJumpConfig and setJumpConfigValue.
     */
    private final HRBaseServiceHelper jumpConfigHelper = new HRBaseServiceHelper("hrptmc_reportjump");

    private static final String PAGE_KEY_JUMP_CONFIG = "ReportJumpConfigKey";

    private static final Log LOGGER = LogFactory.getLog(ReportJumpConfigService.class);

    private ReportJumpConfigService() {
    }

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two threads that
     * both passed the first check from creating two instances.
     */
    public static ReportJumpConfigService getInstance() {
        if (service == null) {
            synchronized (ReportJumpConfigService.class) {
                if (service == null) {
                    service = new ReportJumpConfigService();
                }
            }
        }
        return service;
    }

    /**
     * 报表预览时添加跳转传入的过滤条件
     */
    public void addJumpQFilters(RptFilterInfo rptFilterInfo, IFormView view) {
        // Only a preview opened through getJumpFormShowParameter carries this flag set to "true";
        // every other preview returns here with its filters untouched.
        if (!"true".equals(view.getFormShowParameter().getCustomParam("mark_is_report_jump_view"))) {
            return;
        }
        // These parameters hold QFilter strings serialized by getJumpFormShowParameter. The
        // carried where filters and the jump filters both end up as where filters, and the carried
        // on filters as on filters.
        List<String> whereFilters = (List<String>) view.getFormShowParameter().getCustomParam("reportWhereFilters");
        if (whereFilters != null && !whereFilters.isEmpty()) {
            whereFilters.forEach(qFilterStr -> {
                rptFilterInfo.addWhereQFilter(QFilter.fromSerializedString(qFilterStr));
            });
        }
        List<String> onFilters = (List<String>) view.getFormShowParameter().getCustomParam("reportOnFilters");
        if (onFilters != null && !onFilters.isEmpty()) {
            onFilters.forEach(qFilterStr -> {
                rptFilterInfo.addOnQFilter(QFilter.fromSerializedString(qFilterStr));
            });
        }
        // 获取动态参数
        List<String> jumpQFilters =
                (List<String>) view.getFormShowParameter().getCustomParam("jumpQFilters");
        // Jump filters built from the clicked cell or chart point are added after the carried
        // filters, and the time taken is logged; a null or empty list only logs that nothing was
        // passed.
        if (jumpQFilters != null && !jumpQFilters.isEmpty()) {
            LOGGER.info("ReportPreview Add JumpQFilter start transfer");
            long startTime = System.currentTimeMillis();
            jumpQFilters.forEach(qFilterStr -> {
                rptFilterInfo.addWhereQFilter(QFilter.fromSerializedString(qFilterStr));
            });
            LOGGER.info("ReportPreview Add JumpQFilter whereQFilters: {}, cost time: {}", rptFilterInfo.getWhereQFilter(), System.currentTimeMillis() - startTime);
        } else {
            LOGGER.info("ReportPreview Add JumpQFilter Filter is Null.");
        }
    }

    /**
     * Marks leaf header cells as hyperlinks when their field alias appears in any rule group. Any
     * exception is logged and swallowed, so a bad rule only costs the links, not the head
     * rendering.
     */
    public void setTableHeadHyperLink(ReportConfigInfo reportConfigInfo, ReportInfo reportInfo) {
        try {
            List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
            if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
                return;
            }
            Set<String> hyperLinkFields = Sets.newHashSetWithExpectedSize(16);
            reportJumpConfigList.forEach(config -> {
                // A rule group is a comma-separated list of field aliases; for example "a,b" adds
                // both "a" and "b" to the clickable set.
                String[] split = config.getRuleGroup().split(",");
                hyperLinkFields.addAll(Arrays.asList(split));
            });
            // Each top-level head row is walked recursively by setHeadHyperLink, which only ever
            // flags leaves.
            List<ReportHeadRowInfo> hf = reportInfo.getHead().getHf();
            for (ReportHeadRowInfo reportHeadRowInfo : hf) {
                setHeadHyperLink(reportHeadRowInfo, hyperLinkFields);
            }
        } catch (Exception e) {
            LOGGER.error("ReportJumpConfigService.setTableHeadHyperLink error: ", e);
        }
    }

    /*
     * 递归设置末级表头的超链接，透视字段取分隔符后的字段别名
     * */
    private void setHeadHyperLink(ReportHeadRowInfo rowInfo, Set<String> hyperLinkFields) {
        // A row with null or empty children is a leaf; only leaves are compared against the
        // clickable aliases.
        List<ReportHeadRowInfo> children = rowInfo.getChildren();
        if (children == null || children.isEmpty()) {
            String codeAlias = rowInfo.getCodeAlias();
            if (codeAlias.contains("\u03b2")) {
                codeAlias = codeAlias.substring(codeAlias.indexOf("\u03b2") + 1);
            }
            if (hyperLinkFields.contains(codeAlias)) {
                rowInfo.setHyperLink(true);
            }
        } else {
            for (ReportHeadRowInfo child : children) {
                setHeadHyperLink(child, hyperLinkFields);
            }
        }
    }

    /**
     * 行列转置后，将合并字段和透视字段从跳转规则中移除
     */
    public void updateJumpConfigCache(MergeInfo rowColTransposition, ReportConfigInfo reportConfigInfo) {
        List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return;
        }
        Set<String> pivotFields = Sets.newHashSetWithExpectedSize(16);
        List<RowFieldInfo> headers = rowColTransposition.getHeaders();
        for (RowFieldInfo header : headers) {
            // 合并字段
            String numberAlias = header.getGroupName().getNumberAlias();
            pivotFields.add(numberAlias);
            // 透视字段
            header._getChildFields().forEach(field -> {
                pivotFields.add(field.getNumberAlias());
            });
        }
        for (String pivotField : pivotFields) {
            updateJumpConfigCache(pivotField, reportConfigInfo);
        }
    }

    /**
     * 若要删除字段，则跳转规则中也要删除
     */
    public void updateJumpConfigCache(String deleteFieldAlias, ReportConfigInfo reportConfigInfo) {
        List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return;
        }
        // Report types "2", "3" and "4" lose all their jump rules, whatever alias is being
        // deleted.
        if ("2".equals(reportConfigInfo.getType())
                || "3".equals(reportConfigInfo.getType())
                || "4".equals(reportConfigInfo.getType())) {
            reportJumpConfigList.clear();
            return;
        }

        Iterator<ReportJumpConfigBo> iterator = reportJumpConfigList.iterator();
        while (iterator.hasNext()) {
            ReportJumpConfigBo reportJumpConfigBo = iterator.next();
            String ruleGroup = reportJumpConfigBo.getRuleGroup();
            // The split is copied into a separate list before removing; List.remove drops only the
            // first matching occurrence of the alias.
            List<String> ruleGroupList = Arrays.stream(ruleGroup.split(",")).collect(Collectors.toList());
            ruleGroupList.remove(deleteFieldAlias);
            if (ruleGroupList.isEmpty()) {
                // 删字段后，规则组中字段为0时，删除整条跳转规则
                iterator.remove();
                continue;
            }
            reportJumpConfigBo.setRuleGroup(String.join(",", ruleGroupList));
            List<ReportJumpConfigBo.ReportJumpRuleEntryBo> jumpRuleEntry = reportJumpConfigBo.getJumpRuleEntry();
            // The match is on sourceField alone, whatever the entry type, so constant entries
            // whose sourceField text equals the alias are removed too.
            jumpRuleEntry.removeIf(row -> {
                return HRStringUtils.equals(row.getSourceField(), deleteFieldAlias);
            });
        }
    }

    /**
     * 图形点击跳转
     */
    public FormShowParameter chartClickLink(Map<String, String> allFieldData, ReportManageConfigInfo reportManageConfigInfo, List<QFilter> whereFilters, List<QFilter> onFilters, StringBuilder errorMsg) {
        List<ReportJumpConfigBo> reportJumpConfigList = reportManageConfigInfo.getReportConfig().getReportJumpConfigList();
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return null;
        }
        // 是否跨对象分析目标报表
        Long reportId = Long.valueOf(reportJumpConfigList.get(0).getJumpReportId());
        DynamicObject reportDy;
        // For a same-object jump the lookup is also limited to the current analysis object's id,
        // so a target report under another object is not returned.
        if (reportJumpConfigList.get(0).getJumpSameAnObj()) {
            long anObjId = Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId());
            reportDy = ReportManageService.getRptManage(reportId, anObjId);
        } else {
            reportDy = ReportManageService.getRptManage(reportId);
        }
        if (reportDy == null) {
            return null;
        }
        List<QFilter> qFilters = getQFilters(reportManageConfigInfo, allFieldData);

        // Cross-object jumps need every clicked field to exist among the target object's query
        // field aliases; one missing property cancels the whole jump.
        if (!reportJumpConfigList.get(0).getJumpSameAnObj()) {
            Long anObjId = ReportManageService.getAnObjId(reportId);
            List<String> queryFieldAliasList = AnalyseObjectService.getInstance().getQueryFieldAliasList(anObjId);
            for (QFilter qFilter : qFilters) {
                String property = qFilter.getProperty();
                if (!queryFieldAliasList.contains(property)) {
                    errorMsg.append(ResManager.loadKDString("目标报表缺失当前点击字段信息，无法跳转，请联系管理员检查配置。",
                            "ReportJumpConfigService_1", "hrmp-hrptmc-business", new Object[0]));
                    return null;
                }
            }

        }
        return getJumpFormShowParameter(reportId, reportDy.getString("name"), qFilters, whereFilters, onFilters);
    }

    /**
     * Builds one equality filter per clicked field, keyed by the field's original alias. Fields
     * with no matching query field are skipped, because getQFilter returns null for them. Query
     * field aliases must be unique, since Collectors.toMap throws IllegalStateException on a
     * duplicate key.
     */
    private List<QFilter> getQFilters(ReportManageConfigInfo reportManageConfigInfo, Map<String, String> allFieldData) {
        List<QFilter> qFilters = new ArrayList<>(allFieldData.size());
        Map<String, QueryFieldBo> fieldBoMap =
                reportManageConfigInfo.getAssignObj().getQueryFields().stream()
                        .collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, field -> field));
        for (Map.Entry<String, String> entry : allFieldData.entrySet()) {
            String originFieldAlias = AnalyseObjectUtil.getOriginFieldAlias(entry.getKey());
            QFilter qFilter = getQFilter(fieldBoMap.get(originFieldAlias), originFieldAlias, entry.getValue());
            if (null != qFilter) {
                qFilters.add(qFilter);
            }
        }
        return qFilters;
    }

    /**
     * Converts one display value to a filter on originFieldAlias. The value goes through the
     * field's enum data and types via transferValue. A null (such as an empty integer), an empty
     * string or the text "null" becomes a match on empty values; anything else becomes an equality
     * filter.
     */
    private QFilter getQFilter(QueryFieldBo queryFieldBo, String originFieldAlias, String dimValue) {
        if (queryFieldBo == null) {
            return null;
        }
        List<Map<String, Object>> enumList = Lists.newArrayListWithCapacity(10);
        if (HRStringUtils.isNotEmpty(queryFieldBo.getData())) {
            // The field data is a JSON array of enum items, each with a "name" map keyed by
            // language and a "value"; without data the list stays empty.
            enumList = SerializationUtils.fromJsonString(queryFieldBo.getData(), List.class);
        }
        Object transferValue = transferValue(dimValue, queryFieldBo.getValueType(), queryFieldBo.getControlType(), enumList);
        if (transferValue == null || transferValue instanceof String && (HRStringUtils.equals((String) transferValue, "null")
                || StringUtils.isEmpty(transferValue))) {
            // An empty value matches either the field itself or its parent; for a base-data alias
            // such as "org.name" it also tests "org" for an empty value.
            return new QFilter(originFieldAlias, "=", QEmptyValue.value).or(new QFilter(subStringFieldAlias(queryFieldBo, originFieldAlias), "=", QEmptyValue.value));
        } else {
            return new QFilter(originFieldAlias, "=", transferValue);
        }
    }

    /**
     * 构建跳转表单
     *
     * @param reportId           跳转报表id
     * @param reportName         报表名称
     * @param qFilters           查询条件
     * @param whereFilters       whereFilters
     * @param onFilters          onFilters
     * @return FormShowParameter
     */
    private FormShowParameter getJumpFormShowParameter(Long reportId, String reportName, List<QFilter> qFilters, List<QFilter> whereFilters, List<QFilter> onFilters) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_report_preview");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("mark_is_report_jump_view", "true");
        showParameter.setCustomParam("reportId", reportId);
        showParameter.setCustomParam("reportName", reportName);
        showParameter.setCaption(reportName);
        if (!CollectionUtils.isEmpty(whereFilters)) {
            // Filters cross the form boundary as strings from toSerializedString, which
            // addJumpQFilters rebuilds with QFilter.fromSerializedString.
            List<String> stringWhereFilters = whereFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
            showParameter.setCustomParam("reportWhereFilters", stringWhereFilters);
        }
        if (!CollectionUtils.isEmpty(onFilters)) {
            List<String> stringOnFilters = onFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
            showParameter.setCustomParam("reportOnFilters", stringOnFilters);
        }
        showParameter.setHasRight(true);
        LOGGER.info("ReportJumpConfig_clickLink qfilter: {}", qFilters);
        List<String> qFilterStrList = qFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
        showParameter.setCustomParam("jumpQFilters", qFilterStrList);
        return showParameter;
    }

    /**
     * 报表点击跳转
     *
     * @param clickField               点击字段
     * @param reportManageConfigInfo   源报表参数
     * @param whereFilters             用户选择的过滤器
     * @param onFilters                报表过滤器
     * @return 目标报表参数
     */
    public FormShowParameter clickLink(String clickField, List<Map<String, String>> dataList, ReportManageConfigInfo reportManageConfigInfo, List<QFilter> whereFilters,
                                       List<QFilter> onFilters, AdminOrgSummaryInfo adminOrgSummaryInfo) {
        ReportConfigInfo reportConfigInfo = reportManageConfigInfo.getReportConfig();
        List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return null;
        }
        String fieldAlias = clickField;
        String pivotAlias = null;
        if (clickField.contains("\u03b2")) {
            pivotAlias = clickField.substring(0, clickField.indexOf("\u03b2"));
            fieldAlias = clickField.substring(clickField.indexOf("\u03b2") + 1);
        }
        ReportJumpConfigBo currentReportJumpConfig = null;
        // The first matching rule wins, so rule order matters; queryReportJumpConfig returns rules
        // sorted by their saved index.
        for (ReportJumpConfigBo reportJumpConfigBo : reportJumpConfigList) {
            String[] split = reportJumpConfigBo.getRuleGroup().split(",");
            List<String> groupFields = Arrays.asList(split);
            if (groupFields.contains(fieldAlias)) {
                currentReportJumpConfig = reportJumpConfigBo;
                break;
            }
        }
        if (currentReportJumpConfig == null) {
            return null;
        }
        Long reportId = Long.valueOf(currentReportJumpConfig.getJumpReportId());
        DynamicObject reportDy;
        if (currentReportJumpConfig.getJumpSameAnObj()) {
            long anObjId = Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId());
            reportDy = ReportManageService.getRptManage(reportId, anObjId);
        } else {
            reportDy = ReportManageService.getRptManage(reportId);
        }
        if (reportDy == null) {
            return null;
        }
        // Without carryFilter the source filters are replaced by empty lists, so the target opens
        // with only the jump filters.
        if (!currentReportJumpConfig.getCarryFilter()) {
            whereFilters = Collections.emptyList();
            onFilters = Collections.emptyList();
        } else {
            // 处理跨对象分析变换后的where filter
            ReportCrossAnObjJumpService.getInstance().mapWhereFiltersForCrossAnObj(currentReportJumpConfig, whereFilters, reportManageConfigInfo);
            ReportCrossAnObjJumpService.getInstance().mapOnFiltersForCrossAnObj(currentReportJumpConfig, onFilters, reportManageConfigInfo);
        }

        try {
            List<QFilter> qFilters = generateJumpQFilters(currentReportJumpConfig, pivotAlias, dataList, reportManageConfigInfo, adminOrgSummaryInfo);
            return getJumpFormShowParameter(reportId, reportDy.getString("name"), qFilters, whereFilters, onFilters);
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error("ReportJumpConfigService clickLink error: ", e);
        }
        return null;
    }

    /**
     * 生成目标报表的查询条件
     *
     * @param reportJumpConfig       跳转规则
     * @param pivotAlias           透视字段
     * @param dataList             源数据
     * @param reportManageConfigInfo 源数据配置
     * @return 查询参数
     */
    private List<QFilter> generateJumpQFilters(ReportJumpConfigBo reportJumpConfig, String pivotAlias, List<Map<String, String>> dataList, ReportManageConfigInfo reportManageConfigInfo, AdminOrgSummaryInfo adminOrgSummaryInfo) {
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(10);
        // 在显字段信息
        Map<String, FieldInfo> columnMap = reportManageConfigInfo.getColumns().stream().collect(Collectors.toMap(FieldInfo::getNumberAlias, Function.identity()));
        // 跳转规则所需数据
        Map<String, Map<String, Object>> fieldMap = transferDataMap(dataList, reportManageConfigInfo, adminOrgSummaryInfo);

        Map<String, QueryFieldBo> fieldBoMap =
                reportManageConfigInfo.getAssignObj().getQueryFields().stream()
                        .collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, field -> field));
        for (ReportJumpConfigBo.ReportJumpRuleEntryBo reportJumpRuleEntryBo : reportJumpConfig.getJumpRuleEntry()) {
            String type = reportJumpRuleEntryBo.getType();
            String sourceField = reportJumpRuleEntryBo.getSourceField();
            String targetField = reportJumpRuleEntryBo.getTargetField();
            if (HRStringUtils.equals(type, "field")) {
                FieldInfo colField = columnMap.get(sourceField);
                if (colField != null) {
                    if (pivotAlias == null) {
                        // 未透视时不处理
                        continue;
                    }
                    String[] dimValues = pivotAlias.split("\u03b5");
                    int i = 0;
                    for (; i < reportManageConfigInfo.getColumns().size(); i++) {
                        String numberAlias = reportManageConfigInfo.getColumns().get(i).getNumberAlias();
                        if (HRStringUtils.equals(colField.getNumberAlias(), numberAlias)) {
                            break;
                        }
                    }
                    // The query field is looked up by the column's number, while the filter itself
                    // targets the rule's target field.
                    QueryFieldBo queryFieldBo = fieldBoMap.get(colField.getNumber());
                    String dimValue = dimValues[i];

                    String originFieldAlias = AnalyseObjectUtil.getOriginFieldAlias(targetField);
                    QFilter qFilter = getQFilter(queryFieldBo, originFieldAlias, dimValue);
                    if (null != qFilter) {
                        qFilters.add(qFilter);
                    }
                } else {
                    // A source field that is absent from the clicked data adds no filter for this
                    // entry.
                    Map<String, Object> fieldDataMap = fieldMap.get(sourceField);
                    if (fieldDataMap == null) {
                        continue;
                    }
                    Set<String> values = (Set<String>) fieldDataMap.get("value");
                    Map<String, Object> originalData = (Map<String, Object>) fieldDataMap.get("originalData");

                    // transferDataMap sets this marker when the source field is an analysis-object
                    // group field; the filter then comes from group item ids, not from raw values.
                    if (originalData.get("isGroupField") != null && (Boolean) originalData.get("isGroupField")) {
                        // 是分组字段，获取分组条件
                        AnObjGroupField groupField = (AnObjGroupField) originalData.get("groupField");
                        // 循环分组项目集合，生成qfilter
                        StringBuilder groupItemIdSb = new StringBuilder();
                        // Each distinct display value is mapped to its group item id and the ids
                        // are joined with commas; the substring drops the trailing comma, so {A,
                        // B} gives "idA,idB".
                        for (String value : values) {
                            String groupItemId = AnObjGroupFieldService.getInstance().findGroupItemIdByName(value, groupField);
                            groupItemIdSb.append(groupItemId).append(',');
                        }
                        QFilter groupFieldQFilter = AnObjGroupFieldService.getInstance().getGroupFieldQFilter(groupItemIdSb.substring(0, groupItemIdSb.length() - 1), groupField);
                        qFilters.add(groupFieldQFilter);
                    } else {
                        // 包含下级组织时，用组织长编码查询当前组织及下级组织
                        if (isSubOrg(adminOrgSummaryInfo, sourceField) && values.size() == 1) {
                            String longNumber = values.iterator().next();
                            if (StringUtils.isEmpty(longNumber)) {
                                throw new KDBizException(ResManager.loadKDString("组织长编码为空，无法查询下级组织。",
                                        "ReportJumpConfigService_2", "hrmp-hrptmc-business", new Object[0]));
                            }
                            String originFieldAlias = AnalyseObjectUtil.getOriginFieldAlias(targetField);
                            String longNumberField;
                            // Derives the long-number field from the target alias: "org.name"
                            // becomes "org.structlongnumber", and any other alias has its
                            // ".number" suffix replaced the same way.
                            if (originFieldAlias.endsWith(".name")) {
                                longNumberField = originFieldAlias.substring(0, originFieldAlias.lastIndexOf(".name")) + ".structlongnumber";
                            } else {
                                longNumberField = originFieldAlias.substring(0, originFieldAlias.lastIndexOf(".number")) + ".structlongnumber";
                            }
                            // Matches the organization itself or any record whose long number
                            // starts with the clicked long number followed by "!", which takes in
                            // its subordinate organizations.
                            qFilters.add(new QFilter(longNumberField, "=", longNumber)
                                    .or(new QFilter(longNumberField, "like", longNumber + "!%")));
                        } else {
                            // 按字段值类型和控件类型转换取值
                            String valueType = (String) originalData.get("valueType");
                            String controlType = (String) originalData.get("controlType");
                            String data = (String) originalData.get("data");
                            List<Map<String, Object>> enumList = Lists.newArrayListWithCapacity(10);
                            if (HRStringUtils.isNotEmpty(data)) {
                                enumList = SerializationUtils.fromJsonString(data, List.class);
                            }
                            // 只有一个值需要执行=
                            List<Object> transferValues = Lists.newArrayListWithCapacity(10);
                            for (String value : values) {
                                Object transferValue = transferValue(value, valueType, controlType, enumList);
                                transferValues.add(transferValue);
                            }
                            String originFieldAlias = AnalyseObjectUtil.getOriginFieldAlias(targetField);
                            QueryFieldBo queryFieldBo = fieldBoMap.get(originFieldAlias);
                            QFilter qFilter;
                            if (transferValues.size() == 1) {
                                Object value = transferValues.get(0);
                                // A null conversion result, an empty string or the text "null" all
                                // mean the cell was blank, so the filter matches empty values on
                                // the field or its base-data parent.
                                if (value == null || (value instanceof String && (HRStringUtils.isEmpty((String) value)
                                        || HRStringUtils.equals((String) value, "null")))) {
                                    qFilter = new QFilter(originFieldAlias, "=", QEmptyValue.value)
                                            .or(new QFilter(subStringFieldAlias(queryFieldBo, originFieldAlias), "=", QEmptyValue.value));
                                } else {
                                    qFilter = new QFilter(originFieldAlias, "=", value);
                                }
                            } else {
                                qFilter = new QFilter(originFieldAlias, "in", transferValues);
                            }
                            qFilters.add(qFilter);
                        }
                    }
                }
            } else {
                // 常量值
                List<QueryFieldBo> queryFields = reportManageConfigInfo.getAssignObj().getQueryFields();
                List<AnObjGroupField> anObjGroupFields = reportManageConfigInfo.getAssignObj().getAnObjGroupFields();
                transferValueQFilter(qFilters, queryFields, anObjGroupFields, targetField, sourceField);
            }
        }

        return qFilters;
    }

    /**
     * 若传入的来自基础资料，获取其父级字段
     */
    private String subStringFieldAlias(QueryFieldBo queryFieldBo, String originFieldAlias) {
        if (queryFieldBo != null && AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType())
                && originFieldAlias.contains(".")) {
            return originFieldAlias.substring(0, originFieldAlias.lastIndexOf("."));
        }
        return originFieldAlias;
    }

    /**
     * Summarizes the clicked rows per field. The keys come from the first row, minus "No", and
     * each gets the set of distinct values across all rows. Each cell is a JSON map: organization
     * fields under the sub-organization option give a long number looked up from "id", and other
     * fields give their "value". An empty dataList yields an empty map.
     */
    private Map<String, Map<String, Object>> transferDataMap(List<Map<String, String>> dataList, ReportManageConfigInfo reportManageConfigInfo, AdminOrgSummaryInfo adminOrgSummaryInfo) {
        Map<String, Map<String, Object>> finalMap = Maps.newHashMapWithExpectedSize(16);

        if (dataList.isEmpty()) {
            return finalMap;
        }
        // Both lookups need unique keys, since Collectors.toMap throws on duplicates.
        Map<String, QueryFieldBo> queryFieldBoMap = reportManageConfigInfo.getAssignObj().getQueryFields().stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, Function.identity()));
        Map<String, AnObjGroupField> anObjGroupFieldMap =
                reportManageConfigInfo.getAssignObj().getAnObjGroupFields().stream().collect(Collectors.toMap(AnObjGroupField::getNumber, Function.identity()));
        Set<String> fieldAliasSet = dataList.get(0).keySet();
        fieldAliasSet.removeIf(field -> HRStringUtils.equals(field, "No"));
        for (String fieldAliasKey : fieldAliasSet) {
            Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
            Set<String> values = Sets.newHashSetWithExpectedSize(16);
            for (Map<String, String> dataMap : dataList) {
                String valueStr = dataMap.get(fieldAliasKey);
                // A blank, missing or non-string cell contributes an empty string to the set,
                // which later becomes an empty-value filter.
                String value = "";
                if (HRStringUtils.isNotEmpty(valueStr)){
                    Map<String, Object> valueMap = SerializationUtils.fromJsonString(valueStr, Map.class);
                    // 如果是组织，则拿id去bos取长编码
                    if (isSubOrg(adminOrgSummaryInfo, fieldAliasKey)){
                        Object id = valueMap.get("id");
                        if (id instanceof String){
                            value = AdminOrgUtils.getLongNumber((String) id,adminOrgSummaryInfo);
                        }
                    // 否则直接取出value
                    } else {
                        Object valueObj = valueMap.get("value");
                        if (valueObj instanceof String){
                            value = valueObj.toString();
                        }
                    }
                }
                values.add(value);
            }
            resultMap.put("value", values);
            // 取原字段
            String originFieldAlias = AnalyseObjectUtil.getOriginFieldAlias(fieldAliasKey);
            // Only the part before the first "!" is used for the metadata lookup; for example
            // "a!b" is looked up as "a".
            if (originFieldAlias.contains("!")) {
                originFieldAlias = originFieldAlias.split("!")[0];
            }
            QueryFieldBo queryFieldBo = queryFieldBoMap.get(originFieldAlias);
            if (queryFieldBo != null) {
                Map<String, Object> originDataMap = Maps.newHashMapWithExpectedSize(16);
                originDataMap.put("valueType", queryFieldBo.getValueType());
                originDataMap.put("controlType", queryFieldBo.getControlType());
                originDataMap.put("data", queryFieldBo.getData());
                resultMap.put("originalData", originDataMap);
            }
            AnObjGroupField groupField = anObjGroupFieldMap.get(originFieldAlias);
            // Written after the query-field metadata, so a field that is also a group field ends
            // up with only the group marker.
            if (groupField != null) {
                Map<String, Object> originDataMap = Maps.newHashMapWithExpectedSize(16);
                originDataMap.put("isGroupField", true);
                originDataMap.put("groupField", groupField);
                resultMap.put("originalData", originDataMap);
            }

            finalMap.put(fieldAliasKey, resultMap);
        }
        return finalMap;
    }

    /**
     * 为固定值跳转规则设置源字段显示名称，并剔除目标报表不存在的跳转规则
     * @return 是否剔除了跳转规则
     */
    @ExcludeFromJacocoGeneratedReport
    public boolean setJumpRuleSourceFieldDisplayName(List<ReportJumpConfigBo> reportJumpConfigList, ReportManageConfigInfo reportManageConfigInfo) {
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return false;
        }
        boolean hasNotExistReportId = false;
        List<QueryFieldBo> queryFields = reportManageConfigInfo.getAssignObj().getQueryFields();
        Map<String, QueryFieldBo> queryFieldMap = queryFields.stream()
                .collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, field -> field));

        // 跳转规则其他报表存在性校验
        List<Long> targetReportIds = reportJumpConfigList.stream().map(config -> Long.valueOf(config.getJumpReportId())).collect(Collectors.toList());
        HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObjectCollection reportDys =
                reportHelper.queryOriginalCollection("id, anobjid.id", new QFilter[]{new QFilter("id", "in", targetReportIds)});
        Map<Long, Long> existReportToAnObjIdMap = reportDys.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("anobjid.id")));
        long anObjId = Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId());
        // 将目标分析报表不存在的跳转规则剔除
        Iterator<ReportJumpConfigBo> iterator = reportJumpConfigList.iterator();
        while (iterator.hasNext()) {
            ReportJumpConfigBo reportJumpConfigBo = iterator.next();
            Long jumpReportId = Long.valueOf(reportJumpConfigBo.getJumpReportId());
            Long jumpReportAnObjId = existReportToAnObjIdMap.get(jumpReportId);
            // A same-object rule is dropped when its target now belongs to a different analysis
            // object; the Long is unboxed for the comparison with anObjId.
            if (jumpReportAnObjId == null
                    || (reportJumpConfigBo.getJumpSameAnObj() && anObjId != jumpReportAnObjId)) {
                iterator.remove();
                hasNotExistReportId = true;
                continue;
            }
            // 规则中源字段值设置显示名称
            List<ReportJumpConfigBo.ReportJumpRuleEntryBo> jumpRuleEntry = reportJumpConfigBo.getJumpRuleEntry();
            for (ReportJumpConfigBo.ReportJumpRuleEntryBo reportJumpRuleEntryBo : jumpRuleEntry) {
                String targetField = reportJumpRuleEntryBo.getTargetField();
                String originTargetField = AnalyseObjectUtil.getOriginFieldAlias(targetField);
                QueryFieldBo queryFieldBo = queryFieldMap.get(originTargetField);
                // 仅针对固定值且为基础资料取名称和编码字段 设置源名称
                if (HRStringUtils.equals(reportJumpRuleEntryBo.getType(), "value") &&
                        HRStringUtils.isEmpty(reportJumpRuleEntryBo.getSourceFieldDisplayName()) && queryFieldBo != null &&
                        AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType()) &&
                        (queryFieldBo.getFieldAlias().endsWith(".name") || queryFieldBo.getFieldAlias().endsWith(".number"))) {
                    String dataId = reportJumpRuleEntryBo.getSourceField();
                    String baseDataNum = queryFieldBo.getBaseDataNum();
                    MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseDataNum);
                    List<Object> idValues = Lists.newArrayListWithCapacity(10);
                    // The constant source holds one id or several comma-separated ids, each
                    // converted to the base data's primary key type before querying.
                    if (dataId.contains(",")) {
                        String[] dataIds = dataId.split(",");
                        for (String id : dataIds) {
                            Object idValue = getIdValue(id, dataEntityType);
                            idValues.add(idValue);
                        }
                    } else {
                        Object idValue = getIdValue(dataId, dataEntityType);
                        idValues.add(idValue);
                    }
                    HRBaseServiceHelper helper = new HRBaseServiceHelper(baseDataNum);
                    DynamicObject[] dys = helper.queryOriginalArray("name", new QFilter[]{new QFilter("id", "in", idValues)});
                    StringBuilder nameSb = new StringBuilder();
                    // Names are joined in the order the query returns them, not the order of the
                    // ids, and the trailing comma is then trimmed.
                    Arrays.stream(dys)
                            .map((dy) -> dy.getString("name"))
                            .forEach(name -> nameSb.append(name).append(','));
                    // When no records are found, the display name stays empty, and a later call
                    // will try again.
                    if (nameSb.length() > 0) {
                        reportJumpRuleEntryBo.setSourceFieldDisplayName(nameSb.substring(0, nameSb.length() - 1));
                    }
                }
            }
        }
        return hasNotExistReportId;
    }

    /**
     * Converts a string id to Long when the entity's primary key is long or Long, and otherwise
     * keeps the string. A non-numeric id with a long key throws NumberFormatException.
     */
    private Object getIdValue(String id, MainEntityType dataEntityType) {
        Class<?> propertyType = dataEntityType.getPrimaryKey().getPropertyType();
        Object idVal = id;
        if (propertyType == Long.class || propertyType == long.class) {
            idVal = Long.valueOf(id);
        }
        return idVal;
    }

    /**
     * 常量根据控件类型和值类型进行转换，下拉和复选控件按当前语言的枚举名称取枚举值
     *
     * @param value       值
     * @param valueType   目标实体字段值类型
     * @param controlType 目标实体字段控件类型
     */
    public Object transferValue(String value, String valueType, String controlType, List<Map<String, Object>> enumList) {
        if (HRStringUtils.equals(controlType, FieldControlType.COMBO.getValue())
                || HRStringUtils.equals(controlType, FieldControlType.MUL_COMBO.getValue())
                || HRStringUtils.equals(controlType, FieldControlType.CHECKBOX.getValue())) {
            String currentLang = RequestContext.get().getLang().name();
            Optional<Map<String, Object>> enumItemOp = enumList.stream().filter(enumItem -> {
                // Each enum item's "name" is a map from language key to label; an item with no
                // label for the current language never matches.
                Map<String, String> map = (Map<String, String>) enumItem.get("name");
                Optional<Map.Entry<String, String>> any = map.entrySet().stream().filter(entry -> HRStringUtils.equals(currentLang, entry.getKey())).findAny();
                return any.isPresent() && HRStringUtils.equals(any.get().getValue(), value);
            }).findAny();
            if (enumItemOp.isPresent()) {
                return enumItemOp.get().get("value");
            }
            return value;
        }
        DataTypeEnum valueTypeEnum = DataTypeEnum.of(valueType);
        switch (valueTypeEnum) {
            case INTEGER:
                if (HRStringUtils.isNotEmpty(value)) {
                    // Non-numeric text throws NumberFormatException here, which is not caught in
                    // this method.
                    return Integer.valueOf(value);
                }
                return null;
            case LONG:
                if (HRStringUtils.isNotEmpty(value)) {
                    return Long.valueOf(value);
                }
                return null;
            case STRING:
            case LOCALESTRING:
                return value;
            case DATETIME:
                if (HRStringUtils.isNotEmpty(value)) {
                    try {
                        return HRDateTimeUtils.parseDate(value);
                    } catch (Exception e) {
                        LOGGER.error("ReportJumpConfigService.transferValue error:", e);
                        return null;
                    }
                }
                return null;
            case BOOLEAN:
                if (HRStringUtils.isNotEmpty(value)) {
                    // Boolean.valueOf gives true only for "true", ignoring case; any other
                    // non-empty text becomes false.
                    return Boolean.valueOf(value);
                }
                return null;
            default:
                return value;
        }
    }

    /**
     * 常量赋值根据控件类型和值类型生成对应的qfilter，目前支持日期，基础字段，分组字段等
     *
     * @param qFilters           查询条件
     * @param queryFields        字段配置
     * @param anObjGroupFields   分组字段
     * @param targetField        目标字段
     * @param sourceField        源字段
     */
    private void transferValueQFilter(List<QFilter> qFilters, List<QueryFieldBo> queryFields, List<AnObjGroupField> anObjGroupFields, String targetField, String sourceField) {
        String originTargetField = AnalyseObjectUtil.getOriginFieldAlias(targetField);
        Optional<QueryFieldBo> sourceFieldOp = queryFields.stream()
                .filter(field -> HRStringUtils.equals(originTargetField, field.getFieldAlias())).findAny();
        if (sourceFieldOp.isPresent()) {
            QueryFieldBo sourceFieldBo = sourceFieldOp.get();
            if (!HRStringUtils.equals(sourceFieldBo.getValueType(), DataTypeEnum.DATETIME.getDataTypeKey())) {
                // 如果为基础资料，需要使用dataEntityType来处理id引用类型
                if (AnalyseObjectUtil.isBaseDataType(sourceFieldBo.getComplexType())
                        && (sourceFieldBo.getFieldAlias().endsWith(".name") || sourceFieldBo.getFieldAlias().endsWith(".number"))) {
                    String baseDataNum = sourceFieldBo.getBaseDataNum();
                    MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseDataNum);
                    List<Object> idValues = Lists.newArrayListWithCapacity(10);
                    if (sourceField.contains(",")) {
                        String[] dataIds = sourceField.split(",");
                        for (String id : dataIds) {
                            Object idValue = getIdValue(id, dataEntityType);
                            idValues.add(idValue);
                        }
                    } else {
                        Object idValue = getIdValue(sourceField, dataEntityType);
                        idValues.add(idValue);
                    }
                    // id条件
                    String idFieldAlias = originTargetField.substring(0, originTargetField.lastIndexOf(".")) + ".id";
                    qFilters.add(new QFilter(idFieldAlias, "in", idValues));
                } else {
                    // The constant is compared as the raw string, without type conversion.
                    qFilters.add(new QFilter(originTargetField, "=", sourceField));
                }
                return;
            }
            // Exactly two comma-separated dates are expected; a single date raises an index
            // exception, which the catch below logs.
            String[] dateValSp = sourceField.split(",");
            try {
                Date startDate = HRDateTimeUtils.parseDate(dateValSp[0]);
                Date endDate = HRDateTimeUtils.parseDate(dateValSp[1]);
                qFilters.add(new QFilter(originTargetField, ">=", startDate).and(originTargetField, "<=", endDate));
                return;
            } catch (Exception exception) {
                // After logging, control falls through to the group-field lookup instead of
                // returning.
                LOGGER.error(exception);
            }
        }
        // 查询分组字段配置时
        Optional<AnObjGroupField> anObjGroupFieldOp = anObjGroupFields.stream()
                .filter(field ->
                        HRStringUtils.equals(originTargetField, field.getNumber())).findAny();
        if (anObjGroupFieldOp.isPresent()) {
            QFilter groupFieldQFilter = AnObjGroupFieldService.getInstance().getGroupFieldQFilter(sourceField, anObjGroupFieldOp.get());
            qFilters.add(groupFieldQFilter);
        }
    }

    /**
     * 查询所有报表和当前对象下的报表
     *
     * @param anObjId                  当前对象id
     * @param jumpReportList           其他人员分析表单集合
     * @param currentAnObjJumpReportList 同人员分析表单集合
     */
    public void queryReportsForJump(long anObjId, List<Map<String, Object>> jumpReportList, List<Map<String, Object>> currentAnObjJumpReportList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject[] reportDys = helper.queryOriginalArray("id, number, name, anobjid.id", new QFilter[0]);
        for (DynamicObject reportDy : reportDys) {
            Map<String, Object> reportMap = Maps.newHashMapWithExpectedSize(3);
            reportMap.put("id", reportDy.getString("id"));
            reportMap.put("number", reportDy.getString("number"));
            reportMap.put("name", reportDy.getString("name"));
            if (reportDy.getLong("anobjid.id") == anObjId) {
                currentAnObjJumpReportList.add(reportMap);
            } else {
                jumpReportList.add(reportMap);
            }
        }
    }

    /**
     * 查询跳转配置信息
     *
     * @param workRptId 分析报表id
     * @return 报表跳转配置集合
     */
    @ExcludeFromJacocoGeneratedReport
    public List<ReportJumpConfigBo> queryReportJumpConfig(long workRptId) {
        DynamicObject[] reportJumpConfigDys = jumpConfigHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("workrpt", "=", workRptId)});
        List<ReportJumpConfigBo> reportJumpConfigBos = Lists.newArrayListWithExpectedSize(reportJumpConfigDys.length);
        for (DynamicObject reportJumpConfigDy : reportJumpConfigDys) {
            ReportJumpConfigBo reportJumpConfigBo = new ReportJumpConfigBo();
            reportJumpConfigBo.setId(reportJumpConfigDy.getString("id"));
            reportJumpConfigBo.setReportId(reportJumpConfigDy.getDynamicObject("report").getString("id"));
            reportJumpConfigBo.setCarryFilter(reportJumpConfigDy.getBoolean("carryfilter"));
            reportJumpConfigBo.setRuleGroup(reportJumpConfigDy.getString("rulegroup"));
            reportJumpConfigBo.setIndex(reportJumpConfigDy.getInt("index"));
            reportJumpConfigBo.setJumpSameAnObj(reportJumpConfigDy.getBoolean("jumpsameanobj"));
            DynamicObject jumpReportDy = reportJumpConfigDy.getDynamicObject("jumpreport");
            if (jumpReportDy != null) {
                reportJumpConfigBo.setJumpReportId(reportJumpConfigDy.getDynamicObject("jumpreport").getString("id"));
            } else {
                reportJumpConfigBo.setJumpReportId("0");
            }
            DynamicObjectCollection jumpRuleCol = reportJumpConfigDy.getDynamicObjectCollection("jumpruleentry");
            List<ReportJumpConfigBo.ReportJumpRuleEntryBo> jumpRuleEntry = Lists.newArrayListWithExpectedSize(jumpRuleCol.size());
            for (DynamicObject jumpRuleDy : jumpRuleCol) {
                ReportJumpConfigBo.ReportJumpRuleEntryBo jumpRuleEntryBo = new ReportJumpConfigBo.ReportJumpRuleEntryBo();
                jumpRuleEntryBo.setId(jumpRuleDy.getString("id"));
                jumpRuleEntryBo.setType(jumpRuleDy.getString("type"));
                jumpRuleEntryBo.setSourceField(jumpRuleDy.getString("sourcefield"));
                jumpRuleEntryBo.setTargetField(jumpRuleDy.getString("targetfield"));
                jumpRuleEntry.add(jumpRuleEntryBo);
            }
            reportJumpConfigBo.setJumpRuleEntry(jumpRuleEntry);

            DynamicObjectCollection fieldMapCol = reportJumpConfigDy.getDynamicObjectCollection("fieldmapentry");
            List<ReportJumpConfigBo.ReportJumpFieldMapEntryBo> fieldMapEntry = Lists.newArrayListWithExpectedSize(fieldMapCol.size());
            for (DynamicObject fieldMapDy : fieldMapCol) {
                ReportJumpConfigBo.ReportJumpFieldMapEntryBo fieldMapEntryBo = new ReportJumpConfigBo.ReportJumpFieldMapEntryBo();
                fieldMapEntryBo.setId(fieldMapDy.getString("id"));
                fieldMapEntryBo.setSourceField(fieldMapDy.getString("mapsource"));
                fieldMapEntryBo.setTargetField(fieldMapDy.getString("maptarget"));
                fieldMapEntry.add(fieldMapEntryBo);
            }
            reportJumpConfigBo.setJumpFieldMapEntry(fieldMapEntry);

            reportJumpConfigBos.add(reportJumpConfigBo);
        }
        // Sorting by the saved index fixes the first-match order that clickLink depends on.
        reportJumpConfigBos = reportJumpConfigBos.stream()
                .sorted(Comparator.comparing(ReportJumpConfigBo::getIndex))
                .collect(Collectors.toList());
        return reportJumpConfigBos;
    }

    /**
     * 保存报表跳转配置
     *
     * @param reportId   人员分析表单id
     * @param workRptId  分析报表id
     * @param reportJumpConfigBos 报表跳转配置集合
     */
    public void saveReportJumpConfig(long reportId, long workRptId, List<ReportJumpConfigBo> reportJumpConfigBos) {
        // The delete runs before the empty check, so saving a null or empty list clears every jump
        // rule of this analysis report.
        jumpConfigHelper.deleteByFilter(new QFilter[]{new QFilter("workrpt", "=", workRptId)});
        if (reportJumpConfigBos == null || reportJumpConfigBos.isEmpty()) {
            return;
        }
        // The index records the list order so that queryReportJumpConfig can restore it;
        // post-increment gives the first rule index 1.
        int index = 1;
        DynamicObjectCollection addCol = new DynamicObjectCollection();
        for (ReportJumpConfigBo reportJumpConfigBo : reportJumpConfigBos) {
            DynamicObject newDy = jumpConfigHelper.generateEmptyDynamicObject();
            newDy.set("report", reportId);
            newDy.set("workrpt", workRptId);
            setJumpConfigValue(newDy, index++, reportJumpConfigBo);
            addCol.add(newDy);
        }
        jumpConfigHelper.save(addCol);
    }

    /**
     * 删除报表跳转配置
     *
     * @param reportId 人员分析表单id
     */
    public void deleteReportJumpConfig(long reportId) {
        jumpConfigHelper.deleteByFilter(new QFilter[]{new QFilter("report", "=", reportId)});
    }

    @ExcludeFromJacocoGeneratedReport
    private void setJumpConfigValue(DynamicObject dy, int index, ReportJumpConfigBo reportJumpConfigBo) {
        dy.set("index", index);
        dy.set("rulegroup", reportJumpConfigBo.getRuleGroup());
        dy.set("jumpreport", Long.valueOf(reportJumpConfigBo.getJumpReportId()));
        dy.set("jumpsameanobj", reportJumpConfigBo.getJumpSameAnObj());
        dy.set("carryfilter", reportJumpConfigBo.getCarryFilter());
        if (reportJumpConfigBo.getJumpRuleEntry() != null) {
            DynamicObjectCollection newJumpRuleCol = jumpConfigHelper.generateEmptyEntryCollection(dy, "jumpruleentry");
            for (ReportJumpConfigBo.ReportJumpRuleEntryBo reportJumpRuleEntryBo : reportJumpConfigBo.getJumpRuleEntry()) {
                DynamicObject newJumpRuleDy = jumpConfigHelper.generateEmptyEntryDynamicObject("jumpruleentry");
                newJumpRuleDy.set("type", reportJumpRuleEntryBo.getType());
                newJumpRuleDy.set("sourcefield", reportJumpRuleEntryBo.getSourceField());
                newJumpRuleDy.set("targetfield", reportJumpRuleEntryBo.getTargetField());
                newJumpRuleCol.add(newJumpRuleDy);
            }
            dy.set("jumpruleentry", newJumpRuleCol);
        }
        if (reportJumpConfigBo.getJumpFieldMapEntry() != null) {
            DynamicObjectCollection newFieldMapCol = jumpConfigHelper.generateEmptyEntryCollection(dy, "fieldmapentry");
            for (ReportJumpConfigBo.ReportJumpFieldMapEntryBo fieldMapEntryBo : reportJumpConfigBo.getJumpFieldMapEntry()) {
                DynamicObject newFieldMapEntryDy = jumpConfigHelper.generateEmptyEntryDynamicObject("fieldmapentry");
                newFieldMapEntryDy.set("mapsource", fieldMapEntryBo.getSourceField());
                newFieldMapEntryDy.set("maptarget", fieldMapEntryBo.getTargetField());
                newFieldMapCol.add(newFieldMapEntryDy);
            }
            dy.set("fieldmapentry", newFieldMapCol);
        }
    }

    private String getNumber(String fieldName) {
        if (fieldName.contains("\u03b4")) {
            fieldName = fieldName.substring(0, fieldName.indexOf("\u03b4"));
        }
        return fieldName;
    }

    /**
     * 兼容拆分下级组织,查询当前组织和下级组织的数据
     */
    private boolean isSubOrg(AdminOrgSummaryInfo adminOrgSummaryInfo, String fieldAliasKey) {
        if (StringUtils.isEmpty(fieldAliasKey)) {
            return false;
        }
        return null != adminOrgSummaryInfo && adminOrgSummaryInfo.getIncludeSubOrg() &&
                getNumber(fieldAliasKey).equals(adminOrgSummaryInfo.getAdminOrgFieldAlias());
    }


    /**
     * 校验跨对象且携带过滤条件的跳转规则是否映射了所有过滤字段
     *
     * @param reportManageConfigInfo 报表管理配置
     * @param view                   当前视图
     * @return true 校验通过
     */
    public boolean validate(ReportManageConfigInfo reportManageConfigInfo, IFormView view) {
        if (CollectionUtils.isEmpty(reportManageConfigInfo.getFilter())) {
            return true;
        }
        List<String> filterAlias = reportManageConfigInfo.getFilter().stream().map(FilterBo::getFieldAlias).collect(Collectors.toList());
        for (WorkRptInfo workRptInfo : reportManageConfigInfo.getWorkRpt()) {
            if (workRptInfo.getReportConfig() != null) {
                List<ReportJumpConfigBo> reportJumpConfigList = workRptInfo.getReportConfig().getReportJumpConfigList();
                if (!CollectionUtils.isEmpty(reportJumpConfigList)) {
                    for (ReportJumpConfigBo reportJump : reportJumpConfigList) {
                        if (!reportJump.getJumpSameAnObj() && reportJump.getCarryFilter()) {
                            if (CollectionUtils.isEmpty(reportJump.getJumpFieldMapEntry())) {
                                view.showTipNotification(ResManager.loadKDString("跳转规则未设置完整，请检查后重试。",
                                        "ReportJumpConfigService_3", "hrmp-hrptmc-business", new Object[0]));
                                return false;
                            }
                            List<String> jumpFields = reportJump.getJumpFieldMapEntry().stream().map(ReportJumpConfigBo.ReportJumpFieldMapEntryBo::getSourceField).collect(Collectors.toList());
                            // Coverage is checked by alias; for example filters [a, b] with map
                            // sources [a] fail, while extra map sources are allowed.
                            if (!jumpFields.containsAll(filterAlias)) {
                                view.showTipNotification(ResManager.loadKDString("跳转规则未设置完整，请检查后重试。",
                                        "ReportJumpConfigService_3", "hrmp-hrptmc-business", new Object[0]));
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
}
