/*
 * Builds and applies field mappings for report jumps whose target report sits on a different
 * analysis object; configs flagged as same-object jumps are skipped everywhere. At design time,
 * setJumpFieldMap and queryJumpReportFields pair each filter of the current report with a list of
 * candidate target fields and a chosen target. buildJumpRuleTargetRange and
 * setJumpRuleTargetRangeForCrossAnObj list, per row field, which target dimension fields are
 * type-compatible. At jump time, mapWhereFiltersForCrossAnObj renames where-filter properties
 * through the saved source-to-target map, and mapOnFiltersForCrossAnObj swaps the on-filters for
 * date filters on the target's group-date fields. Candidates are matched by filter type, value
 * type, control type, complex type and base-data number.
 */
package kd.hr.hrptmc.business.repdesign.jump;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilter.QFilterNest;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FilterConfigUtil;
import kd.hr.hrptmc.business.repdesign.util.QFilterUtils;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.GroupDateBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo.ReportJumpFieldMapEntryBo;

/**
 * Holds no per-call state beyond the static instance and logger, and every method works only on
 * its arguments, which it may modify in place.
 */
public class ReportCrossAnObjJumpService implements ReportManageConstants,ReportManageConstants.RptJumpConfigConstants{

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile ReportCrossAnObjJumpService service = null;
    private static final Log LOGGER = LogFactory.getLog(ReportCrossAnObjJumpService.class);

    private ReportCrossAnObjJumpService(){}

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static ReportCrossAnObjJumpService getInstance() {
        if (service == null) {
            synchronized (ReportCrossAnObjJumpService.class) {
                if (service == null) {
                    service = new ReportCrossAnObjJumpService();
                }
            }
        }
        return service;
    }

    /**
     * Maps the numberAlias of each eligible row field to the target fields it may be linked to,
     * taking the target list from the caller instead of loading it by report id. Row fields that
     * share a numberAlias overwrite each other, so the last one wins.
     */
    public Map<String, List<QueryFieldBo>> buildJumpRuleTargetRange(ReportManageConfigInfo reportManageConfigInfo,List<QueryFieldBo> targetQueryFieldBos) {
        List<FieldInfo> allRowFields = getAllRowFields(reportManageConfigInfo);
        Map<String, List<QueryFieldBo>> jumpRuleTargetRange = Maps.newHashMapWithExpectedSize(16);
        for (FieldInfo fieldInfo : allRowFields) {
            List<QueryFieldBo> queryFieldBos = getJumpRuleTargetFieldSelectRange(fieldInfo,targetQueryFieldBos);
            jumpRuleTargetRange.put(fieldInfo.getNumberAlias(),queryFieldBos);
        }
        return jumpRuleTargetRange;
    }
    /**
     * Rebuilds the field map entry list of each cross-object config so that it holds one entry per
     * filter of the current report, in filter order, with recomputed candidates and any previously
     * saved target kept. Saved entries whose source field is no longer among the filters are
     * dropped. When the current report has no filters, the configs are left untouched.
     */
    public void setJumpFieldMap(List<ReportJumpConfigBo> reportJumpConfigList, ReportManageConfigInfo reportManageConfigInfo) {
        if(reportJumpConfigList==null||reportJumpConfigList.isEmpty()){
            return;
        }
        List<FilterBo> curDimFilterBoList = reportManageConfigInfo.getFilter();
        if (curDimFilterBoList.isEmpty()){
            return;
        }
        for(ReportJumpConfigBo reportJumpConfigBo : reportJumpConfigList){
            if(reportJumpConfigBo.getJumpSameAnObj()){
                continue;
            }
            String jumpReportId = reportJumpConfigBo.getJumpReportId();
            List<QueryFieldBo> targetDimFieldBos = Lists.newArrayListWithCapacity(10);
            List<FilterBo> targetFilterBoList = Lists.newArrayListWithCapacity(10);
            // An empty jump report id leaves both target lists empty, so the entries get a source
            // but an empty select range; a non-numeric id makes Long.parseLong throw
            // NumberFormatException.
            if (!HRStringUtils.isEmpty(jumpReportId)){
                targetDimFieldBos = getDimQueryFieldBos(Long.parseLong(jumpReportId));
                targetFilterBoList = FilterConfigUtil.getFilterConfig(Long.parseLong(jumpReportId),null);
            }
            List<ReportJumpFieldMapEntryBo> jumpFieldMapEntry =  Lists.newArrayListWithExpectedSize(curDimFilterBoList.size());
            Map<String, String> originFieldMap = new HashMap<>(16);
            // Saved targets are keyed by source field, entries without a target left out;
            // Collectors.toMap throws IllegalStateException if two saved entries share a source field.
            if (reportJumpConfigBo.getJumpFieldMapEntry()!=null) {
                originFieldMap = reportJumpConfigBo.getJumpFieldMapEntry().stream().filter(entry -> entry.getTargetField() != null)
                        .collect(Collectors.toMap(ReportJumpFieldMapEntryBo::getSourceField, ReportJumpFieldMapEntryBo::getTargetField));
            }
            for(FilterBo curDimFilterBo : curDimFilterBoList){
                ReportJumpFieldMapEntryBo fieldMapEntryBo = new ReportJumpFieldMapEntryBo();
                fieldMapEntryBo.setSourceField(curDimFilterBo.getFieldAlias());
                fieldMapEntryBo.setSourceFieldDisplayName(curDimFilterBo.getFilterAlias().getLocaleValue());
                if(!HRStringUtils.isEmpty(jumpReportId)){
                    setTargetFieldSelectRange(fieldMapEntryBo,curDimFilterBo,targetDimFieldBos,targetFilterBoList);
                }
                // Restores the earlier choice by source alias even when it is not in the freshly
                // computed select range; a source with no saved target keeps a null target,
                // because no default is picked here, unlike in queryJumpReportFields.
                String originTargetField = originFieldMap.get(curDimFilterBo.getFieldAlias());
                if(originTargetField!=null){
                    fieldMapEntryBo.setTargetField(originTargetField);
                }
                jumpFieldMapEntry.add(fieldMapEntryBo);
            }
            reportJumpConfigBo.setJumpFieldMapEntry(jumpFieldMapEntry);
        }
    }

    /**
     * Builds fresh map entries for a chosen jump report: for each given filter it computes the
     * candidate target list and then picks a default target. The target report's dimension fields
     * and filter config are loaded once and shared by all filters.
     */
    public List<ReportJumpFieldMapEntryBo> queryJumpReportFields(long jumpReportId,List<FilterBo> dimFilterBos) {
        List<QueryFieldBo> targetDimFieldBos = getDimQueryFieldBos(jumpReportId);
        List<FilterBo> targetFilterBoList = FilterConfigUtil.getFilterConfig(jumpReportId,null);
        List<ReportJumpFieldMapEntryBo> jumpFieldMapEntry =  Lists.newArrayListWithExpectedSize(dimFilterBos.size());
        for(FilterBo dimFilterBo : dimFilterBos){
            ReportJumpFieldMapEntryBo fieldMapEntryBo = new ReportJumpFieldMapEntryBo();
            fieldMapEntryBo.setSourceField(dimFilterBo.getFieldAlias());
            fieldMapEntryBo.setSourceFieldDisplayName(dimFilterBo.getFilterAlias().getLocaleValue());
            //然后设置跳转字段的选择范围。此处根据是否字段绑定了主数据、枚举、时间，来设置对应范围。（参考规则范围的过滤设置）
            setTargetFieldSelectRange(fieldMapEntryBo,dimFilterBo,targetDimFieldBos,targetFilterBoList);
            // Must run after setTargetFieldSelectRange, because its last fallback takes the first
            // entry of the select range set there.
            setDefaultTargetField(fieldMapEntryBo,dimFilterBo,targetDimFieldBos,targetFilterBoList);
            jumpFieldMapEntry.add(fieldMapEntryBo);
        }
        return jumpFieldMapEntry;
    }

    /**
     * Fills the select range of the entry with maps holding "number" (a field alias) and "name" (a
     * display name). Target filter-config fields come first; for a non-group-date source, the
     * target dimension fields are then appended, skipping any number already listed. A group-date
     * source is offered only target filters that are themselves group dates, and never dimension
     * fields.
     */
    protected void setTargetFieldSelectRange(ReportJumpFieldMapEntryBo fieldMapEntryBo,FilterBo curDimFilterBo,List<QueryFieldBo> targetDimFieldBos,List<FilterBo> targetFilterBoList){
        // Always resets the range, so any earlier range on the entry is discarded.
        fieldMapEntryBo.setTargetFieldSelectRange(Lists.newArrayListWithExpectedSize(8));
        if (CollectionUtils.isNotEmpty(targetFilterBoList)){
            if(curDimFilterBo.getGroupDate()){
                targetFilterBoList.stream().filter(FilterBo::getGroupDate).forEach(filterBo ->{
                    fieldMapEntryBo.getTargetFieldSelectRange().add(genFieldMap(filterBo.getFieldAlias(),filterBo.getFilterAlias().getLocaleValue()));
                });
            }else {
                fieldMapEntryBo.getTargetFieldSelectRange().addAll(getFilterFieldMapTargetFieldSelectRange(curDimFilterBo,targetFilterBoList));
            }
        }
        // Example: if the filter config yields numbers [a.name] and the dimension fields yield
        // [a.name, b.name], only b.name is appended, giving [a.name, b.name].
        if(!curDimFilterBo.getGroupDate()){
            List<String> selectRangeNumbers = fieldMapEntryBo.getTargetFieldSelectRange().stream().map(map -> map.get("number")).collect(Collectors.toList());
            List<Map<String,String>> selectRange = getFieldMapTargetFieldSelectRange(curDimFilterBo,targetDimFieldBos);
            selectRange.forEach(map -> {
                if (!selectRangeNumbers.contains(map.get("number"))){
                    fieldMapEntryBo.getTargetFieldSelectRange().add(map);
                }
            });
        }
    }

    /**
     * Builds the two-key map used for select range entries; callers read the keys "number" and
     * "name" back, so both must stay as they are.
     */
    private Map<String,String> genFieldMap(String number,String name){
        Map<String,String> fieldMap = Maps.newHashMapWithExpectedSize(2);
        fieldMap.put("number",number);
        fieldMap.put("name",name);
        return fieldMap;
    }

    /**
     * Chooses the default target for one entry. For a source with a base-data number, it first
     * searches the target filter config and then the target dimension fields for a field with an
     * equal base-data number and the same last alias segment. Otherwise, or when neither search
     * matches, it falls back to the first select range entry. Example: the source alias
     * emp.org.name gives the short number name, so a target filter dept.name with an equal
     * base-data number is chosen.
     */
    protected void setDefaultTargetField(ReportJumpFieldMapEntryBo fieldMapEntryBo,FilterBo curDimFilterBo,List<QueryFieldBo> targetDimFieldBos,List<FilterBo> targetFilterBoList){
        String baseDataNum = curDimFilterBo.getBaseDataNum();
        if(HRStringUtils.isNotEmpty(baseDataNum)){
            // lastIndexOf returns -1 when the alias has no dot, so the whole alias then becomes
            // the short number.
            String filterBoShortNum = curDimFilterBo.getFieldAlias().substring(curDimFilterBo.getFieldAlias().lastIndexOf(".") + 1);
            // When several fields match, findAny may return any one of them.
            targetFilterBoList.stream().filter(fieldBo -> {
                if(HRStringUtils.equals(baseDataNum,fieldBo.getBaseDataNum())){
                    String fieldShortNum = fieldBo.getFieldAlias().substring(fieldBo.getFieldAlias().lastIndexOf(".") + 1);
                    return HRStringUtils.equals(filterBoShortNum,fieldShortNum);
                }
                return false;
            }).findAny().ifPresent(anyFindField -> {
                fieldMapEntryBo.setTargetField(anyFindField.getFieldAlias());
                fieldMapEntryBo.setTargetFieldDisplayName(anyFindField.getFilterAlias().getLocaleValue());
            });
            // Stops once a target is set; here the display name came from the filter alias,
            // whereas the dimension search below takes it from the field name.
            if (!StringUtil.isEmpty(fieldMapEntryBo.getTargetField())){
                return;
            }
            targetDimFieldBos.stream().filter(fieldBo -> {
                if(HRStringUtils.equals(baseDataNum,fieldBo.getBaseDataNum())){
                    String fieldShortNum = fieldBo.getFieldAlias().substring(fieldBo.getFieldAlias().lastIndexOf(".") + 1);
                    return HRStringUtils.equals(filterBoShortNum,fieldShortNum);
                }
                return false;
            }).findAny().ifPresent(anyFindField -> {
                fieldMapEntryBo.setTargetField(anyFindField.getFieldAlias());
                fieldMapEntryBo.setTargetFieldDisplayName(anyFindField.getFieldName().getLocaleValue());
            });
            if (!StringUtil.isEmpty(fieldMapEntryBo.getTargetField())){
                return;
            }
        }
        // Reached for sources without a base-data number or with no matching field; an empty range
        // leaves the target unset.
        List<Map<String, String>> targetFieldSelectRange = fieldMapEntryBo.getTargetFieldSelectRange();
        if(!CollectionUtils.isEmpty(targetFieldSelectRange)){
            fieldMapEntryBo.setTargetField(targetFieldSelectRange.get(0).get("number"));
            fieldMapEntryBo.setTargetFieldDisplayName(targetFieldSelectRange.get(0).get("name"));
        }
    }



    /**
     * Returns the target report's non-index query fields plus one synthetic entry per group field
     * of its analysis object. Each synthetic entry is a string, multi-select combo, normal
     * complex-type field flagged as a group field, so group-field ENUM filters and group-field
     * COMBO or MUL_COMBO row fields match exactly these entries.
     */
    public List<QueryFieldBo> getDimQueryFieldBos(long jumpReportId){
        Long anObjId = ReportManageService.getAnObjId(jumpReportId);
        List<QueryFieldBo> queryFieldBos = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
        List<AnObjGroupField> groupFields = AnObjGroupFieldService.getInstance().getGroupFields(anObjId,queryFieldBos);
        // Fields whose value type counts as an index type are excluded, leaving only dimension
        // fields as candidates.
        List<QueryFieldBo> dimQueryFields = queryFieldBos.stream().filter(field -> !AnalyseObjectService.getInstance().isIndexField(field.getValueType())).collect(Collectors.toList());
        for (AnObjGroupField groupField : groupFields){
            QueryFieldBo queryFieldBo = new QueryFieldBo();
            queryFieldBo.setFieldAlias(groupField.getNumber());
            queryFieldBo.setFieldName(groupField.getName());
            queryFieldBo.setValueType(DataTypeEnum.STRING.getDataTypeKey());
            queryFieldBo.setControlType(FieldControlType.MUL_COMBO.getValue());
            queryFieldBo.setComplexType(FieldComplexType.NORMAL.getValue());
            queryFieldBo.setGroupField(true);
            dimQueryFields.add(queryFieldBo);
        }
        return dimQueryFields;
    }

    /**
     * Fills jump rule target ranges for cross-object configs that have none yet; a config that
     * already has a non-empty range is left as it is. For each remaining config, it loads the
     * target's dimension fields once, stores them as allTargetFields, and maps the numberAlias of
     * every eligible row field to its compatible subset.
     */
    public void setJumpRuleTargetRangeForCrossAnObj(List<ReportJumpConfigBo> reportJumpConfigList, ReportManageConfigInfo reportManageConfigInfo) {
        if(reportJumpConfigList==null||reportJumpConfigList.isEmpty()){
            return;
        }
        List<FieldInfo> allRowFields = getAllRowFields(reportManageConfigInfo);
        for (ReportJumpConfigBo reportJumpConfigBo : reportJumpConfigList) {
            if(reportJumpConfigBo.getJumpSameAnObj()){
                continue;
            }
            if (reportJumpConfigBo.getJumpRuleTargetRange()!=null&&!reportJumpConfigBo.getJumpRuleTargetRange().isEmpty()){
                continue;
            }
            List<QueryFieldBo> allTargetFields = Lists.newArrayListWithCapacity(10);
            String jumpReportId = reportJumpConfigBo.getJumpReportId();
            List<QueryFieldBo> dimFieldBos = Lists.newArrayListWithCapacity(10);
            // With no jump report id both lists stay empty, so every row field maps to an empty
            // list and allTargetFields is empty.
            if (!HRStringUtils.isEmpty(jumpReportId)){
                dimFieldBos = getDimQueryFieldBos(Long.parseLong(jumpReportId));
                allTargetFields.addAll(dimFieldBos);
            }
            Map<String, List<QueryFieldBo>> jumpRuleTargetRange = Maps.newHashMapWithExpectedSize(16);
            for (FieldInfo fieldInfo : allRowFields) {
                List<QueryFieldBo> queryFieldBos = getJumpRuleTargetFieldSelectRange(fieldInfo, dimFieldBos);
                jumpRuleTargetRange.put(fieldInfo.getNumberAlias(), queryFieldBos);
            }
            reportJumpConfigBo.setJumpRuleTargetRange(jumpRuleTargetRange);
            reportJumpConfigBo.setAllTargetFields(allTargetFields);
        }
    }

    /**
     * Collects the row fields of the current report that may take part in jump rules. A row with
     * merge type "0" contributes its group name field unless that field is a split-date sub field,
     * a calculated field that is not a group field, or an index field. A row with merge type "1"
     * contributes every nested field visited by recursive that passes the same test. Other merge
     * types contribute nothing.
     */
    private List<FieldInfo> getAllRowFields(ReportManageConfigInfo reportManageConfigInfo) {
        List<FieldInfo> fieldInfoList = Lists.newArrayListWithCapacity(10);
        for(RowFieldInfo row : reportManageConfigInfo.getRows()){
            if(HRStringUtils.equals(row.getMergeType(),"0")){
                if (row.getGroupName().getSplitDateSub() ||
                        (HRStringUtils.equals(row.getGroupName().getCalculateField(), "true") && !row.getGroupName().getGroupField()) ||
                        AnalyseObjectService.getInstance().isIndexField(row.getGroupName().getValueType())) {
                    continue;
                }
                fieldInfoList.add(row.getGroupName());
            }
            if(HRStringUtils.equals(row.getMergeType(),"1")){
                ReportManageService.recursive(row._getChildFields(),field -> {
                    // A nested field is left out on the same terms as a merge type "0" row.
                    if(!(field.getSplitDateSub() || (HRStringUtils.equals(field.getCalculateField(),"true") && !field.getGroupField()) ||
                            AnalyseObjectService.getInstance().isIndexField(field.getValueType()))){
                        fieldInfoList.add(field);
                    }
                });
            }
        }
        return fieldInfoList;
    }

    /**
     * Renames the properties of the given where filters, in place and through nested filters, from
     * current-report aliases to the mapped target aliases. Only fields listed in the current
     * report's filter config get a mapping; any other property keeps its name.
     */
    public void mapWhereFiltersForCrossAnObj(ReportJumpConfigBo reportJumpConfig, List<QFilter> whereFilters, ReportManageConfigInfo reportManageConfigInfo){
        if(reportJumpConfig.getJumpSameAnObj()){
            return;
        }
        // Collectors.toMap throws if two entries share a source field or if a target field is
        // null, so every entry needs its own source and a set target before the jump runs.
        Map<String, String> jumpFieldMap = reportJumpConfig.getJumpFieldMapEntry().stream()
                .collect(Collectors.toMap(ReportJumpFieldMapEntryBo::getSourceField, ReportJumpFieldMapEntryBo::getTargetField));
        Map<String, String> newjumpFieldMap = Maps.newHashMapWithExpectedSize(jumpFieldMap.size());
        // 获取所有过滤字段
        for(FilterBo filterBo : reportManageConfigInfo.getFilter()){
            // Filters other than admin org, base data and historical base data map alias to alias;
            // a source with no map entry gets null, which setFilterProperty treats as unmapped.
            if(!HRStringUtils.equals(filterBo.getFilterType(),FilterType.ADMIN_ORG.getValue())&&
                    !HRStringUtils.equals(filterBo.getFilterType(),FilterType.BASE_DATA.getValue())&&
                    !HRStringUtils.equals(filterBo.getFilterType(),FilterType.HIS_BASE_DATA.getValue())
            ){
                newjumpFieldMap.put(filterBo.getFieldAlias(),jumpFieldMap.get(filterBo.getFieldAlias()));
                continue;
            }
            // For org-like filters, both aliases have their last segment replaced by an id suffix:
            // ".id" for BASE_DATA, ".boid" for ADMIN_ORG and HIS_BASE_DATA. Example with
            // BASE_DATA: the source emp.org.name and the target dept.name become emp.org.id mapped
            // to dept.id.
            String idSuffix = HRStringUtils.equals(filterBo.getFilterType(),FilterType.BASE_DATA.getValue())?".id":".boid";
            String targetField = jumpFieldMap.get(filterBo.getFieldAlias());
            // The mapped target must exist and contain a dot, otherwise substring throws.
            targetField= targetField.substring(0,targetField.lastIndexOf("."))+idSuffix;
            String sourceField = filterBo.getFieldAlias().substring(0,filterBo.getFieldAlias().lastIndexOf("."))+idSuffix;
            newjumpFieldMap.put(sourceField,targetField);
        }
        for (QFilter whereFilter : whereFilters){
            setFilterProperty(whereFilter,newjumpFieldMap);
        }
    }

    /**
     * Replaces the on filters with date filters for the target report. For each current filter
     * that is a group date and whose mapped target is a group-date filter in the target config, it
     * reads the begin and end values of the source's first group-date pair from the existing on
     * filters. It then builds filters for every begin/end pair of the target through
     * QFilterUtils.getHisTimeQFilter.
     */
    public void mapOnFiltersForCrossAnObj(ReportJumpConfigBo reportJumpConfig, List<QFilter> onFilters, ReportManageConfigInfo reportManageConfigInfo){
        if(reportJumpConfig.getJumpSameAnObj()){
            return;
        }
        // 获取跳转目标报表的过滤配置
        List<FilterBo> targetFilterBoList = FilterConfigUtil.getFilterConfig(Long.parseLong(reportJumpConfig.getJumpReportId()),null);
        List<QFilter> targetOnFilters = Lists.newArrayListWithCapacity(10);
        Map<String, String> jumpFieldMap = reportJumpConfig.getJumpFieldMapEntry().stream()
                .collect(Collectors.toMap(ReportJumpFieldMapEntryBo::getSourceField, ReportJumpFieldMapEntryBo::getTargetField));
        for(FilterBo curDimFilterBo : reportManageConfigInfo.getFilter()) {
            if (curDimFilterBo.getGroupDate()) {
                String targetField = jumpFieldMap.get(curDimFilterBo.getFieldAlias());
                targetFilterBoList.stream()
                        .filter(filterBo -> HRStringUtils.equals(filterBo.getFieldAlias(),targetField))
                        .filter(FilterBo::getGroupDate).findFirst().ifPresent(targetFilterBo -> {
                            // Only the first group-date pair of the source is read; if either of
                            // its values is missing from the on filters, nothing is added for this
                            // field.
                            if (CollectionUtils.isNotEmpty(curDimFilterBo.getMulGroupDate())){
                                Object bfDate = getFilterValueByProperty(onFilters,curDimFilterBo.getMulGroupDate().get(0).getBf());
                                Object efDate = getFilterValueByProperty(onFilters,curDimFilterBo.getMulGroupDate().get(0).getEf());
                                if (null != bfDate && null != efDate){
                                    for(GroupDateBo groupDateBo : targetFilterBo.getMulGroupDate()){
                                        List<QFilter> qFilters = QFilterUtils.getHisTimeQFilter(groupDateBo.getBf(),bfDate,groupDateBo.getEf(),efDate);
                                        targetOnFilters.addAll(qFilters);
                                    }
                                }
                            }
                    });
            }
        }
        // Clearing must come after all values are read, since getFilterValueByProperty searches
        // onFilters. Every original on filter is dropped, including ones unrelated to group dates,
        // and the list ends up empty when nothing matched.
        onFilters.clear();
        onFilters.addAll(targetOnFilters);
    }

    /**
     * Searches depth-first for a filter whose property equals the given name, checking each filter
     * before its nests, and returns that filter's value. Returns null when nothing matches.
     */
    private Object getFilterValueByProperty(List<QFilter> filters,String property) {
        for (QFilter filter : filters) {
            if(HRStringUtils.equals(property,filter.getProperty())){
                return filter.getValue();
            }
            // 检查嵌套条件
            List<QFilterNest> nests = filter.getNests(true);
            if (CollectionUtils.isNotEmpty(nests)) {
                List<QFilter> nestFilters = nests.stream().map(QFilterNest::getFilter).collect(Collectors.toList());
                Object nestedValue = getFilterValueByProperty(nestFilters, property);
                if (nestedValue != null) {
                    return nestedValue;
                }
            }
        }
        return null;
    }

    /**
     * Rewrites the property of a filter and, recursively, of all its nested filters, in place.
     * Properties without a mapping, or mapped to null, are left unchanged.
     */
    private void setFilterProperty(QFilter whereFilter, Map<String, String> jumpFieldMap) {
        String property = whereFilter.getProperty();
        String mappedProperty = jumpFieldMap.get(property);
        if (mappedProperty != null) {
            whereFilter.__setProperty(mappedProperty);
        }
        // 检查嵌套条件
        List<QFilterNest> nests = whereFilter.getNests(true);
        for (QFilterNest nest : nests) {
            setFilterProperty(nest.getFilter(), jumpFieldMap);
        }
    }


    /**
     * Lists the target query fields that a row field may be linked to. A base-data-typed row field
     * whose number ends in .name or .number is matched first by complex type: admin org goes to
     * admin org fields, while base data and historical base data go to base-data fields with the
     * same base-data number. If that yields nothing, matching falls back to control type for
     * enum-like fields or to value type otherwise; unlisted types give an empty list.
     */
    private List<QueryFieldBo> getJumpRuleTargetFieldSelectRange(FieldInfo fieldInfo,List<QueryFieldBo> queryFieldBos) {
        List<QueryFieldBo> result = Lists.newArrayListWithCapacity(10);
        if(AnalyseObjectUtil.isBaseDataType(fieldInfo.getComplexType())
                && (fieldInfo.getNumber().endsWith(".name") || fieldInfo.getNumber().endsWith(".number"))){
            FieldComplexType complexType = FieldComplexType.getEnum(fieldInfo.getComplexType());
            switch (complexType){
                case ADMIN_ORG:
                    // 行政组织单据头字段,或者组织的名称和编码字段
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getComplexType(),FieldComplexType.ADMIN_ORG.getValue()))
                            .collect(Collectors.toList());
                    break;
                case BASE_DATA:
                case HIS_BASE_DATA:
                    result = queryFieldBos.stream().filter(queryFieldBo
                                    -> AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType()))
                            .filter(queryFieldBo -> HRStringUtils.equals(fieldInfo.getBaseDataNum(), queryFieldBo.getBaseDataNum()))
                            .collect(Collectors.toList());
                    break;
                default:
                    break;
            }
        }
        // An empty result here, including one from the default branch, lets the control-type or
        // value-type rules below try again.
        if (!result.isEmpty()){
            return result;
        }
        if(AnalyseObjectUtil.isEnumType(fieldInfo.getControlType())){
            FieldControlType controlType = FieldControlType.getFieldControlTypeByValue(fieldInfo.getControlType());
            switch (controlType){
                case BASE_DATA:
                case HIS_BASE_DATA:
                case ORG:
                case USER:
                case ADMIN_DIVISION:
                    result = queryFieldBos.stream().filter(
                            queryFieldBo -> AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType()))
                            .filter(queryFieldBo -> HRStringUtils.equals(fieldInfo.getBaseDataNum(), queryFieldBo.getBaseDataNum()))
                            .collect(Collectors.toList());
                    break;
                case COMBO:
                case MUL_COMBO:
                    // Group fields match only group fields, such as the synthetic entries from
                    // getDimQueryFieldBos, while ordinary enums match non-group enum fields.
                    if (fieldInfo.getGroupField()){
                        result = queryFieldBos.stream().filter(QueryFieldBo::getGroupField).collect(Collectors.toList());
                        break;
                    }
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> !queryFieldBo.getGroupField() && AnalyseObjectUtil.isEnumType(queryFieldBo.getControlType()))
                            .collect(Collectors.toList());
                    break;
                default:
                    break;
            }
        }else {
            DataTypeEnum valueType = DataTypeEnum.of(fieldInfo.getValueType());
            switch (valueType){
                // STRING and LOCALESTRING are treated as interchangeable, so a multilingual text
                // field can map to a plain one and the other way round.
                case STRING:
                case LOCALESTRING:
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.STRING.getDataTypeKey())||
                                    HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.LOCALESTRING.getDataTypeKey()))
                            .collect(Collectors.toList());
                    break;
                case DATETIME:
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.DATETIME.getDataTypeKey()))
                            .collect(Collectors.toList());
                    break;
                case BOOLEAN:
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.BOOLEAN.getDataTypeKey()))
                            .collect(Collectors.toList());
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Picks the target filter-config entries that are compatible with the source filter's type,
     * and maps each to number = its field alias and name = its filter alias display value. Unlike
     * getFieldMapTargetFieldSelectRange, ENUM here never matches group fields, and DATE excludes
     * target group-date filters.
     */
    private List<Map<String,String>> getFilterFieldMapTargetFieldSelectRange(FilterBo filterBo,List<FilterBo> fieldBos) {
        FilterType filterType = FilterType.getFilterTypeByValue(filterBo.getFilterType());
        List<FilterBo> filteredFields = Lists.newArrayListWithCapacity(10);
        switch (filterType){
            case STRING:
                filteredFields = fieldBos.stream()
                        .filter(targetFilterBo -> HRStringUtils.equals(targetFilterBo.getValueType(), DataTypeEnum.STRING.getDataTypeKey())||
                                HRStringUtils.equals(targetFilterBo.getValueType(), DataTypeEnum.LOCALESTRING.getDataTypeKey()))
                        .collect(Collectors.toList());
                break;
            case DATE:
                filteredFields = fieldBos.stream()
                        .filter(targetFilterBo -> HRStringUtils.equals(targetFilterBo.getValueType(), DataTypeEnum.DATETIME.getDataTypeKey())&&
                                !targetFilterBo.getGroupDate())
                        .collect(Collectors.toList());
                break;
            case BOOLEAN:
                filteredFields = fieldBos.stream()
                        .filter(targetFilterBo -> HRStringUtils.equals(targetFilterBo.getValueType(), DataTypeEnum.BOOLEAN.getDataTypeKey()))
                        .collect(Collectors.toList());
                break;
            case ENUM:
                filteredFields = fieldBos.stream()
                        .filter(targetFilterBo -> !targetFilterBo.getGroupField() &&
                                AnalyseObjectUtil.isEnumType(targetFilterBo.getControlType()))
                        .collect(Collectors.toList());
                break;
            case ADMIN_ORG:
                filteredFields = fieldBos.stream().filter(targetFilterBo -> HRStringUtils
                                .equals(targetFilterBo.getComplexType(),FieldComplexType.ADMIN_ORG.getValue()))
                        .collect(Collectors.toList());
                break;
            case BASE_DATA:
            case HIS_BASE_DATA:
                filteredFields = fieldBos.stream().filter(targetFilterBo ->
                        AnalyseObjectUtil.isBaseDataType(targetFilterBo.getComplexType()))
                        .filter(targetFilterBo -> HRStringUtils.equals(targetFilterBo.getBaseDataNum(),filterBo.getBaseDataNum()))
                        .collect(Collectors.toList());
                break;
            // Long, integer and decimal value types all count as numeric, so a number filter may
            // map across them.
            case NUMBER:
                filteredFields = fieldBos.stream()
                        .filter(targetFilterBo -> HRStringUtils.equals(targetFilterBo.getValueType(), DataTypeEnum.LONG.getDataTypeKey())||
                                HRStringUtils.equals(targetFilterBo.getValueType(), DataTypeEnum.INTEGER.getDataTypeKey())||
                                HRStringUtils.equals(targetFilterBo.getValueType(), DataTypeEnum.BIGDECIMAL.getDataTypeKey()))
                        .collect(Collectors.toList());
                break;
            default:
                break;
        }
        return filteredFields.stream()
                .map(targetFilterBo -> genFieldMap(targetFilterBo.getFieldAlias(),targetFilterBo.getFilterAlias().getLocaleValue()))
                .collect(Collectors.toList());
    }

    /**
     * Applies the same type rules as getFilterFieldMapTargetFieldSelectRange, but over dimension
     * query fields, with display names taken from the field name. In the DATE case the group-date
     * check reads the source filter, which setTargetFieldSelectRange passes only when it is not a
     * group date, so every datetime field qualifies there.
     */
    private List<Map<String,String>> getFieldMapTargetFieldSelectRange(FilterBo filterBo,List<QueryFieldBo> queryFieldBos) {
        FilterType filterType = FilterType.getFilterTypeByValue(filterBo.getFilterType());
        List<QueryFieldBo> filteredFields = Lists.newArrayListWithCapacity(10);
        switch (filterType){
            case STRING:
                filteredFields = queryFieldBos.stream()
                        .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.STRING.getDataTypeKey())||
                                HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.LOCALESTRING.getDataTypeKey()))
                        .collect(Collectors.toList());
                break;
            case DATE:
                filteredFields = queryFieldBos.stream()
                        .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.DATETIME.getDataTypeKey())&&
                                !filterBo.getGroupDate()
                        ).collect(Collectors.toList());
                break;
            case BOOLEAN:
                filteredFields = queryFieldBos.stream()
                        .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.BOOLEAN.getDataTypeKey()))
                        .collect(Collectors.toList());
                break;
            case ENUM:
                // A source ENUM filter on a group field is offered only group-field entries.
                if (filterBo.getGroupField()){
                    filteredFields = queryFieldBos.stream().filter(QueryFieldBo::getGroupField).collect(Collectors.toList());
                    break;
                }
                filteredFields = queryFieldBos.stream()
                        .filter(queryFieldBo -> !queryFieldBo.getGroupField() &&
                                AnalyseObjectUtil.isEnumType(queryFieldBo.getControlType()))
                        .collect(Collectors.toList());
                break;
            case ADMIN_ORG:

                filteredFields = queryFieldBos.stream().filter(queryFieldBo -> HRStringUtils
                                .equals(queryFieldBo.getComplexType(),FieldComplexType.ADMIN_ORG.getValue()))
                        .collect(Collectors.toList());
                break;
            case BASE_DATA:
            case HIS_BASE_DATA:

                filteredFields = queryFieldBos.stream().filter(queryFieldBo ->
                        AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType()))
                        .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getBaseDataNum(),filterBo.getBaseDataNum()))
                        .collect(Collectors.toList());
                break;
            case NUMBER:
                filteredFields = queryFieldBos.stream()
                        .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.LONG.getDataTypeKey())||
                                HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.INTEGER.getDataTypeKey())||
                                HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.BIGDECIMAL.getDataTypeKey()))
                        .collect(Collectors.toList());
                break;
            default:
                break;
        }
        // The display text comes from the field name of each query field.
        return filteredFields.stream()
                .map(queryFieldBo -> genFieldMap(queryFieldBo.getFieldAlias(),queryFieldBo.getFieldName().getLocaleValue()))
                .collect(Collectors.toList());
    }


}
