/*
 * When the row fields include a preset index, adds placeholder rows for administrative
 * organizations that have no row in the incoming data set. doHandler first reads every org id and
 * display value already in the data set. With tree display or include-sub-orgs on,
 * buildAdminOrgRow walks the org tree recursively, and the union is then run through an AlgoX job
 * that adds long numbers. That job also flat-maps the rows when sub-orgs are included. In the
 * remaining case, only selected orgs missing from the data ever get rows. In every case the result
 * is passed on through doNext.
 */
package kd.hr.hrptmc.business.repcalculate.org.handler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.algox.helper.AlgoxJobKeyHelper;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgFlatMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgLongNumberMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 存在预置指标时，为数据集中缺少的行政组织补充虚拟行
 * 树展示或包含下级：按行政组织树补充，并计算长编码（包含下级时拆分数据）
 * 其他情况：补充选中但数据集中不存在的行政组织
 */
public class AdminOrgHandler extends ReportCalculateHandler {
    private static final Log LOGGER = LogFactory.getLog(AdminOrgGroupHandler.class);

    private final AdminOrgSummaryInfo adminOrgSummaryInfo;

    private static final String SESSION_JOB_NAME = "HR_REPORT_ADMIN_ORG_JOB_GROUP";

    private static final String SESSION_JOB_TITLE = "HR_REPORT_ADMIN_ORG_JOB_GROUP_TITLE";

    private String algoXJobKey;

    private final boolean isAlgoX;

    /**
     * The AlgoX job key is set only when an analysis-object relation id is present and non-zero;
     * otherwise algoXJobKey stays null. A non-zero report id takes precedence over the
     * analysis-object id when choosing the key.
     */
    public AdminOrgHandler(ReportCalculateInfo calculateInfo, boolean isAlgoX) {
        super(calculateInfo);
        this.adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        this.isAlgoX = isAlgoX;
        if (calculateInfo.getAnObjRelId() == null || calculateInfo.getAnObjRelId() == 0L) {
            return;
        }
        this.algoXJobKey = calculateInfo.getReportId() == null || calculateInfo.getReportId() == 0L
                ? AlgoxJobKeyHelper.getRepAlgoxJobKeyByAnalyseObject(calculateInfo.getAnObjRelId()) : AlgoxJobKeyHelper.getRepAlgoxJobKeyByReportmanage(calculateInfo.getReportId());
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        // Without a preset index in the row fields, the data set passes through unchanged.
        if (hasPresetIndex()) {
            calculateInfo.getCostTimeHelper().nestedStart();
            LOGGER.info("[repcalculate-ALGOX] AdminOrgGroupHandler doHandler for preset index algoXJobKey:{}", this.algoXJobKey);
            AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
            //是否展示行政组织树或者包含下级
            if (adminOrgSummaryInfo != null && (adminOrgSummaryInfo.getTreeShow() || adminOrgSummaryInfo.getIncludeSubOrg())) {
                // 1.根据树形层级递归构造下级行政组织虚拟数据
                Map<Long, AdminOrg> adminOrgMap = adminOrgSummaryInfo.getAdminOrgIdMap();
                //根节点
                AdminOrg rootOrg = adminOrgMap.get(adminOrgSummaryInfo._getRootOrgId());
                // If the root id is missing from the org map, there is no tree to walk, so nothing
                // is added.
                if (rootOrg == null) {
                    calculateInfo.getCostTimeHelper().logCost("AdminOrgHandler", "AdminOrgHandler");
                    return this.doNext(dataSet);
                }
                Map<Long, String> adminOrgValueMap = new HashMap<>(16);
                String adminOrgSelectField = adminOrgSummaryInfo.getAdminOrgSelectField();
                String adminOrgFieldAlias = adminOrgSummaryInfo.getAdminOrgFieldAlias();
                // In AlgoX mode, columns are looked up with dots replaced by _DOC_SPLIT_, so both
                // names are rewritten before any getFieldIndex call.
                if (isAlgoX) {
                    adminOrgSelectField = adminOrgSelectField.replace(".", "_DOC_SPLIT_");
                    adminOrgFieldAlias = adminOrgFieldAlias.replace(".", "_DOC_SPLIT_");
                }
                // orgFieldAliasIndex stays -1 when no store field mapping matches; no name is read
                // then, and buildAdminOrgRow never fills the display column, because no index
                // equals -1.
                int orgIdIndex, orgFieldAliasIndex = -1;
                // 收集数据集中已存在的行政组织
                try (DataSet copy = dataSet.copy()) {
                    orgIdIndex = copy.getRowMeta().getFieldIndex(adminOrgSelectField);
                    // When store field mappings exist, the display column is found indirectly. The
                    // mapping whose meta number is the id field gives an alias, and its ".id" is
                    // swapped for the suffix of the org alias as configured (dotted, in AlgoX mode
                    // too). For example, alias "a.org.id" with org alias "x.name" becomes
                    // "a.org.name". The meta number of the mapping with that alias is then the
                    // column to use.
                    if (calculateInfo.getStoreFieldMapList() != null && !calculateInfo.getStoreFieldMapList().isEmpty()) {
                        //需要转一层别名
                        for (RptMetaFieldMap rptMetaFieldMap : calculateInfo.getStoreFieldMapList()) {
                            if (HRStringUtils.equals(rptMetaFieldMap.getMetaFieldNumber(), adminOrgSelectField)) {
                                String retainAlias = adminOrgSummaryInfo.getAdminOrgFieldAlias().substring(adminOrgSummaryInfo.getAdminOrgFieldAlias().lastIndexOf("."));
                                String originNum = rptMetaFieldMap.getFieldAlias().replace(".id", retainAlias);
                                for (RptMetaFieldMap metaFieldMap : calculateInfo.getStoreFieldMapList()) {
                                    if (HRStringUtils.equals(metaFieldMap.getFieldAlias(), originNum)) {
                                        orgFieldAliasIndex = copy.getRowMeta().getFieldIndex(metaFieldMap.getMetaFieldNumber());
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        orgFieldAliasIndex = copy.getRowMeta().getFieldIndex(adminOrgFieldAlias);
                    }

                    // Reads through the copy so that dataSet itself can still be used below for
                    // the row meta and the union. Duplicate org ids just overwrite the stored
                    // name; only key presence is checked later.
                    for (Row row : copy) {
                        Long orgId = row.getLong(orgIdIndex);
                        String orgName = orgFieldAliasIndex < 0 ? null : row.getString(orgFieldAliasIndex);
                        adminOrgValueMap.put(orgId, orgName);
                    }
                }
                // 2.遍历行政树，为数据集中不存在的行政组织追加虚拟行
                final DataSetBuilder dataSetBuilder = Algo.create("AdminOrgQuery").createDataSetBuilder(dataSet.getRowMeta());
                // showField is the text after the last dot of the unrewritten alias, for example
                // "name" from "org.name". AdminOrg.getShowValue uses it to pick the placeholder's
                // display value.
                String showField = adminOrgSummaryInfo.getAdminOrgFieldAlias().substring(adminOrgSummaryInfo.getAdminOrgFieldAlias().lastIndexOf(".") + 1);
                // Recursion starts with an empty path, so the root id becomes the first path
                // segment.
                buildAdminOrgRow("", rootOrg, orgIdIndex, orgFieldAliasIndex, showField, dataSetBuilder, dataSet.getRowMeta(), adminOrgValueMap);
                // The builder was created with dataSet's own row meta, so the placeholder rows
                // line up column for column for the union.
                dataSet = dataSet.union(dataSetBuilder.build());
                String traceId = TraceIdUtil.getCurrentTraceIdString();
                // The trace id is appended to the session name and title, which include the job
                // key.
                JobSession session = AlgoX.createSession(SESSION_JOB_NAME + this.algoXJobKey + "_" + traceId, SESSION_JOB_TITLE + this.algoXJobKey + "_" + traceId);
                DataSetX dataSetX = session.fromInput(new DataSetInput(dataSet));
                // The mapped data set gets a new row meta, and the flat-map below must be built
                // from that meta rather than the original one.
                DataSetX addLongStructNumberDataSetX = dataSetX.map(new AdminOrgLongNumberMapFunction(adminOrgSummaryInfo, dataSetX.getRowMeta()));

                if (adminOrgSummaryInfo.getIncludeSubOrg()) {// 包含下级的数据分拆
                    RowMeta newRowMeta = addLongStructNumberDataSetX.getRowMeta();
                    DataSetX newResultDataSetX = addLongStructNumberDataSetX
                            .flatMap(new AdminOrgFlatMapFunction(adminOrgSummaryInfo, newRowMeta, this.calculateInfo));
                    dataSet = getDataSet(newResultDataSetX, session);
                    // Records on the shared summary info that the flat-map split has already run.
                    adminOrgSummaryInfo.setHasDoneFlatMap(true);
                } else {// 树展示
                    dataSet = getDataSet(addLongStructNumberDataSetX, session);
                }
            } else if (adminOrgSummaryInfo != null && !adminOrgSummaryInfo.getSelectEmpty()
                    && adminOrgSummaryInfo.getQuerySubLevel() == null) {
                //补充选中但数据集中不存在的行政组织
                Map<Long, AdminOrg> adminOrgMap = adminOrgSummaryInfo.getAdminOrgIdMap();
                List<Long> selectOrgIds = adminOrgSummaryInfo.getAdminOrgIds();
                // With no org map or no selected ids, nothing can be supplemented, so the chain
                // continues unchanged.
                if (adminOrgMap == null || selectOrgIds == null || selectOrgIds.isEmpty()) {
                    calculateInfo.getCostTimeHelper().logCost("AdminOrgHandler", "AdminOrgHandler");
                    return doNext(dataSet);
                }
                Map<Long, String> adminOrgValueMap = new HashMap<>(16);
                String adminOrgSelectField = adminOrgSummaryInfo.getAdminOrgSelectField();
                String adminOrgFieldAlias = adminOrgSummaryInfo.getAdminOrgFieldAlias();
                if (isAlgoX) {
                    adminOrgSelectField = adminOrgSelectField.replace(".", "_DOC_SPLIT_");
                    adminOrgFieldAlias = adminOrgFieldAlias.replace(".", "_DOC_SPLIT_");
                }
                int orgIdIndex, orgFieldAliasIndex = -1;
                // 收集数据集中已存在的行政组织
                try (DataSet copy = dataSet.copy()) {
                    orgIdIndex = copy.getRowMeta().getFieldIndex(adminOrgSelectField);
                    if (calculateInfo.getStoreFieldMapList() != null && !calculateInfo.getStoreFieldMapList().isEmpty()) {
                        //需要转一层别名
                        for (RptMetaFieldMap rptMetaFieldMap : calculateInfo.getStoreFieldMapList()) {
                            if (HRStringUtils.equals(rptMetaFieldMap.getMetaFieldNumber(), adminOrgSelectField)) {
                                String retainAlias = adminOrgSummaryInfo.getAdminOrgFieldAlias().substring(adminOrgSummaryInfo.getAdminOrgFieldAlias().lastIndexOf("."));
                                String originNum = rptMetaFieldMap.getFieldAlias().replace(".id", retainAlias);
                                for (RptMetaFieldMap metaFieldMap : calculateInfo.getStoreFieldMapList()) {
                                    if (HRStringUtils.equals(metaFieldMap.getFieldAlias(), originNum)) {
                                        orgFieldAliasIndex = copy.getRowMeta().getFieldIndex(metaFieldMap.getMetaFieldNumber());
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        orgFieldAliasIndex = copy.getRowMeta().getFieldIndex(adminOrgFieldAlias);
                    }
                    for (Row row : copy) {
                        Long orgId = row.getLong(orgIdIndex);
                        String orgName = orgFieldAliasIndex < 0 ? null : row.getString(orgFieldAliasIndex);
                        adminOrgValueMap.put(orgId, orgName);
                    }
                }
                final DataSetBuilder dataSetBuilder = Algo.create("AdminOrgQuery").createDataSetBuilder(dataSet.getRowMeta());
                String showField = adminOrgSummaryInfo.getAdminOrgFieldAlias().substring(adminOrgSummaryInfo.getAdminOrgFieldAlias().lastIndexOf(".") + 1);
                Field[] fields = dataSet.getRowMeta().getFields();
                // Iterates the selection in order. Ids already present in the data, or unknown to
                // the org map, are skipped. Each remaining id gets one row, with only the id and
                // display columns filled and all others null.
                for (Long orgId : selectOrgIds) {
                    //存在的则跳过
                    if (adminOrgValueMap.containsKey(orgId)) {
                        continue;
                    }
                    AdminOrg org = adminOrgMap.get(orgId);
                    if (org == null) {
                        continue;
                    }
                    Object[] rowValues = new Object[fields.length];
                    for (int i = 0; i < rowValues.length; i++) {
                        if (i == orgIdIndex) {
                            rowValues[i] = orgId;
                        } else if (i == orgFieldAliasIndex) {
                            rowValues[i] = org.getShowValue(showField);
                        } else {
                            rowValues[i] = null;
                        }
                    }
                    dataSetBuilder.append(rowValues);
                }
                dataSet = dataSet.union(dataSetBuilder.build());
            }
            // Logged only when the preset-index branch ran; the nestedStart call above is paired
            // with it, or with the same call before an early return.
            calculateInfo.getCostTimeHelper().logCost("AdminOrgHandler", "AdminOrgHandler");
        }
        return doNext(dataSet);
    }

    /**
     * Appends a placeholder row for currentOrg if its id is absent from adminOrgValueMap, then
     * recurses into its children depth-first. structLongNumber is the "!"-joined path of ancestor
     * ids, for example "1!5" under root 1 and child 5.
     */
    private void buildAdminOrgRow(String structLongNumber, AdminOrg currentOrg, int orgIdIndex, int orgFieldAliasIndex, String showField, DataSetBuilder dataSetBuilder, RowMeta rowMeta, Map<Long, String> adminOrgValueMap) {
        List<AdminOrg> childOrgList = currentOrg.getChildOrgList();
        long orgId = currentOrg.getOrgId();
        if (!adminOrgValueMap.containsKey(orgId)) {
            Field[] fields = rowMeta.getFields();
            Object[] rowValues = new Object[fields.length];
            for (int i = 0; i < rowValues.length; i++) {
                if (i == orgIdIndex) {
                    rowValues[i] = orgId;
                } else if (i == orgFieldAliasIndex) {
                    rowValues[i] = currentOrg.getShowValue(showField);
                } else {
                    rowValues[i] = null;
                }
            }
            dataSetBuilder.append(rowValues);
        }

        // Leaf orgs end the recursion before the path is extended.
        if (childOrgList == null || childOrgList.isEmpty()) {
            return;
        }
        if (HRStringUtils.isEmpty(structLongNumber)) {
            structLongNumber = String.valueOf(currentOrg.getOrgId());
        } else {
            structLongNumber += "!" + currentOrg.getOrgId();
        }
        for (AdminOrg child : childOrgList) {
            // 子组织已在当前路径上时不再递归，防止循环引用
            Set<String> structNumbers = Arrays.stream(structLongNumber.split("!")).collect(Collectors.toSet());
            if (!structNumbers.contains(String.valueOf(child.getOrgId()))) {
                buildAdminOrgRow(structLongNumber, child, orgIdIndex, orgFieldAliasIndex, showField, dataSetBuilder, rowMeta, adminOrgValueMap);
            } else {
                LOGGER.info("AdminOrgHandler.buildAdminOrgRow: orgId: {}, orgNum: {}, orgLongNumber: {}", child.getOrgId(),
                        child.getOrgNumber(), child.getStructLongNumber());
            }
        }
    }


    private boolean hasPresetIndex() {
        return calculateInfo.getRowFieldList().stream().anyMatch(field -> (field instanceof PresetIndexField));
    }

    // 提交作业并读取输出数据集
    static DataSet getDataSet(DataSetX dataSetX, JobSession session) {
        // The output id is taken before commit so the committed result can be read back by that
        // id.
        DataSetOutput output = new DataSetOutput(dataSetX.getRowMeta());
        String id = output.getId();
        dataSetX.output(output);
        // Runs the job and waits for it, for at most 600 seconds.
        session.commit(600, TimeUnit.SECONDS);
        return session.readDataSet(id);
    }

}
