/*
 * Builds the filter definitions of a report by loading its hrptmc_filter rows and turning each
 * into a FilterBo. Each row is resolved to a field description, either from an analysis-object
 * group field or from an ordinary analysis-object field. Group fields are fetched once in a batch
 * and keyed by id string. Ordinary fields are either loaded by id, when the caller passes no field
 * list, or picked from the caller's list by alias. The report's split-date entries can then rename
 * a filter's alias and path, and the row's own settings are copied on top. Output order follows
 * the order of the loaded rows.
 */
package kd.hr.hrptmc.business.repdesign.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.GroupDateBo;

public class FilterConfigUtil implements ReportManageConstants {

    /**
     * queryFieldBos may be null; in that case the ordinary fields are queried here instead of
     * being filtered from the caller's list.
     */
    public static List<FilterBo> getFilterConfig(Long reportManageId, List<QueryFieldBo> queryFieldBos){
        List<FilterBo> filter = new ArrayList<>(10);
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("hrptmc_filter");
        DynamicObject[] dynamicObjects = configHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("rptmanage","=",reportManageId)});
        //分析对象自定义字段转成queryFieldBos
        List<Long> groupFieldIdList = Stream.of(dynamicObjects).filter(dataEntity -> dataEntity.getBoolean("isgroupfield"))
            .map(dataEntity -> dataEntity.getLong("groupfield_id")).filter(id -> id != 0L).collect(Collectors.toList());
        // Keys are AnObjGroupField ids, looked up later with groupfield_id read as a String, so
        // rows whose group field was not returned simply find nothing.
        Map<String, AnObjGroupField> groupFieldMap = new HashMap<>(groupFieldIdList.size());
        if (!groupFieldIdList.isEmpty()){
            // An empty list is passed instead of null, so the service always gets a field list
            // even when the caller supplied none.
            List<AnObjGroupField> groupFields = AnObjGroupFieldService.getInstance().getGroupFields(groupFieldIdList, queryFieldBos != null ? queryFieldBos : new ArrayList<>());
            // If two group fields share an id, the later one wins.
            groupFieldMap = groupFields.stream().collect(Collectors.toMap(AnObjGroupField::getId, Function.identity(), (x1,x2)->x2));
        }
        //如果是分析对象来源情况则重新查询下
        if (queryFieldBos == null){
            // Every non-group row contributes its anobjfield_id here, including rows with no field
            // linked.
            List<Long> anObjFieldIds = Stream.of(dynamicObjects).filter(dataEntity -> !dataEntity.getBoolean("isgroupfield")).map(dataEntity -> dataEntity.getLong("anobjfield_id")).collect(Collectors.toList());
            queryFieldBos = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjFieldIds);
        }else {
            // Rows without an anobjfield reference are skipped, so their alias is never read from
            // a null object.
            List<String> anObjFieldAlias = Stream.of(dynamicObjects).filter(dataEntity -> !dataEntity.getBoolean("isgroupfield"))
                    .filter(dataEntity -> dataEntity.getDynamicObject("anobjfield")!=null)
                    .map(dataEntity -> dataEntity.getDynamicObject("anobjfield").getString("fieldAlias")).collect(Collectors.toList());
            // A new list is assigned; the caller's list itself is not modified, only narrowed to
            // the aliases configured on this report.
            queryFieldBos = queryFieldBos.stream().filter(fieldBo->anObjFieldAlias.contains(fieldBo.getFieldAlias())).collect(Collectors.toList());
        }
        // Loaded once and scanned for every row below.
        DynamicObject[] splitDate = ReportManageService.getSplitDate(reportManageId);
        // Alias index for ordinary fields; on duplicate aliases the later field wins.
        Map<String, QueryFieldBo> resultMap = queryFieldBos.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias,Function.identity(),(x1,x2)->x2));
        for (DynamicObject dynamicObject : dynamicObjects) {
            boolean isGroupField = dynamicObject.getBoolean("isgroupfield");
            QueryFieldBo queryFieldBo;
            String fieldAlias;
            //自定义字段
            if (isGroupField){
                String groupFieldIdStr = dynamicObject.getString("groupfield_id");
                AnObjGroupField anObjGroupField = groupFieldMap.get(groupFieldIdStr);
                queryFieldBo = anObjGroupField != null ? anObjGroupField.getAnObjField() : null;
                // A group field's alias is its group field number; the override at the non-group
                // branch below keeps it that way.
                fieldAlias = dynamicObject.getString("groupfield.number")+"" ;
            }else {
                fieldAlias = dynamicObject.getDynamicObject("anobjfield") != null ? dynamicObject.getDynamicObject("anobjfield").getString("fieldAlias") : null;
                // Null when the row has no field or its alias is not among the resolved fields; the
                // row then gets only its own settings.
                queryFieldBo = resultMap.get(fieldAlias);
            }
            FilterBo filterBo = new FilterBo();
            //粗略的取值，后面根据自定义字段继续补充
            filterBo.setGroupField(isGroupField);
            filterBo.setGroupFieldId(dynamicObject.getString("groupfield_id"));
            filterBo.setFieldAlias(fieldAlias);
            // A resolved field supplies entity, types, control, path, names and time-zone info.
            // The alias is replaced only for ordinary fields.
            if (queryFieldBo != null){
                filterBo.setEntityNumber(queryFieldBo.getEntityNumber());
                filterBo.setValueType(queryFieldBo.getValueType());
                if (!isGroupField){
                    filterBo.setFieldAlias(queryFieldBo.getFieldAlias());
                }
                filterBo.setControlType(queryFieldBo.getControlType());
                filterBo.setFieldPath(queryFieldBo.getFieldPath());
                filterBo.setComplexType(queryFieldBo.getComplexType());
                filterBo.setFieldName(queryFieldBo.getFieldName());
                filterBo.setFieldNumber(queryFieldBo.getFieldNumber());
                filterBo.setBaseDataNum(queryFieldBo.getBaseDataNum());
                filterBo.setVirtualEntityField(queryFieldBo.isVirtualEntityField());
                filterBo.setTimeZoneInfo(queryFieldBo.getTimeZoneInfo());
            }else {
                // A group field with no underlying field falls back to its own name and number,
                // using the number as both field number and path and typing the value as a string.
                if (isGroupField){
                    String groupFieldIdStr = dynamicObject.getString("groupfield_id");
                    AnObjGroupField anObjGroupField = groupFieldMap.get(groupFieldIdStr);
                    if (anObjGroupField != null){
                        filterBo.setFieldName(anObjGroupField.getName());
                        filterBo.setFieldNumber(anObjGroupField.getNumber());
                        filterBo.setFieldPath(anObjGroupField.getNumber());
                        filterBo.setValueType(DataTypeEnum.STRING.getDataTypeKey());

                    }
                }
            }
            // The display alias is the row's localized name, not the field's name.
            OrmLocaleValue localeString = (OrmLocaleValue) dynamicObject.getLocaleString("name");
            filterBo.setFilterAlias(AnalyseObjectUtil.getLocaleString(localeString));
            filterBo.setIndex(dynamicObject.getInt("index"));
            filterBo.setOrgLevel(dynamicObject.getBoolean("orglevel"));
            filterBo.setBaseDataMul(dynamicObject.getBoolean("basedataismul"));
            filterBo.setEnable(dynamicObject.getBoolean("enable"));
            filterBo.setQuickScope(dynamicObject.getString("quickscope"));
            //拆分日期
            long splitDateId = dynamicObject.getLong("splitdate.id");
            // Matches the row's splitdate.id against the report's split-date list. On a match with
            // a resolved field, alias and path gain "!" plus the split-date number: alias
            // "emp.birthday" with number "Q" becomes "emp.birthday!Q". No match leaves both
            // unchanged. This runs after the alias set above, so it also applies to group fields
            // that have a resolved field.
            for (DynamicObject object : splitDate) {
                long id = object.getLong("id");
                String number = object.getString("number");
                if (splitDateId != id) {
                    continue;
                }
                // Without a resolved field there is no base alias or path to suffix, so the split
                // date is not applied.
                if (queryFieldBo == null){
                    continue;
                }
                filterBo.setFieldAlias(queryFieldBo.getFieldAlias() + "!" + number);
                filterBo.setFieldPath(queryFieldBo.getFieldPath() + "!" + number);
                break;
            }
            filterBo.setFilterType(dynamicObject.getString("filtertype"));
            filterBo.setContainSub(dynamicObject.getString("suborg"));
            filterBo.setDateScope(dynamicObject.getString("datescope"));
            filterBo.setDateType(dynamicObject.getString("datetype"));
            filterBo.setMustInput(dynamicObject.getBoolean("ismust"));
            // The field id is taken from anobjfield_id for every row, group rows included.
            filterBo.setFieldId(dynamicObject.getString("anobjfield_id"));
            boolean groupDate = dynamicObject.getBoolean("groupdate");
            filterBo.setGroupDate(groupDate);
            // A configured mulgroupdate JSON list takes precedence. Otherwise a single GroupDateBo
            // is built from the begin and end date references.
            if (groupDate){
                String mulGroupDateStr = dynamicObject.getString("mulgroupdate");
                if (StringUtils.isNotEmpty(mulGroupDateStr)) {
                    List<GroupDateBo> mulGroupDate = SerializationUtils.fromJsonStringToList(mulGroupDateStr, GroupDateBo.class);
                    filterBo.setMulGroupDate(mulGroupDate);
                }else {//未配置多组日期时根据开始、结束日期构造
                    List<GroupDateBo> mulGroupDate = new ArrayList<>(1);
                    GroupDateBo groupDateBo = new GroupDateBo();
                    // The entity number is empty when the field could not be resolved.
                    groupDateBo.setEn(queryFieldBo==null ? "" : queryFieldBo.getEntityNumber());
                    DynamicObject beginDyn = dynamicObject.getDynamicObject("begindate");
                    DynamicObject endDyn = dynamicObject.getDynamicObject("enddate");
                    // A missing begin or end reference leaves that side of the pair unset.
                    if (beginDyn != null) {
                        groupDateBo.setBf(beginDyn.getString("fieldPath"));
                        groupDateBo.setBi(beginDyn.getString("id"));
                    }
                    if (endDyn != null) {
                        groupDateBo.setEf(endDyn.getString("fieldPath"));
                        groupDateBo.setEi(endDyn.getString("id"));
                    }
                    mulGroupDate.add(groupDateBo);
                    filterBo.setMulGroupDate(mulGroupDate);
                }
            }
            filterBo.setSearchMode(dynamicObject.getString("searchmode"));
            // An empty or missing search mode defaults to "0".
            if (HRStringUtils.isEmpty(filterBo.getSearchMode())){
                filterBo.setSearchMode("0");
            }
            filterBo.setTextDefaultValue(dynamicObject.getString("textdefaultvalue"));
            filterBo.setTextFilterRange(dynamicObject.getString("textfilterrange"));
            filterBo.setDateFilterType(dynamicObject.getString("datefiltertype"));
            filterBo.setDateFilterText(dynamicObject.getString("datefiltertext"));
            Date startDate = dynamicObject.getDate("filterstartdate");
            Date endDate = dynamicObject.getDate("filterenddate");
            // Dates are stored as "yyyy-MM-dd" text; a null date leaves the text unset.
            if (!Objects.isNull(startDate)) {
                filterBo.setFilterStartDateStr(HRDateTimeUtils.format(startDate,"yyyy-MM-dd"));
            }
            if (!Objects.isNull(endDate)) {
                filterBo.setFilterEndDateStr(HRDateTimeUtils.format(endDate,"yyyy-MM-dd"));
            }
            filterBo.setBdDefaultValue(dynamicObject.getString("bddefaultvalue"));
            filterBo.setBdFilterRange(dynamicObject.getString("bdfilterrange"));
            filterBo.setOpt(dynamicObject.getString("opt"));
            // Boolean display texts are set only when the row holds a localized value.
            OrmLocaleValue trueVal = (OrmLocaleValue) dynamicObject.getLocaleString("truevalue");
            if (trueVal != null) {
                filterBo.setBooleanTrueValue(AnalyseObjectUtil.getLocaleString(trueVal));
            }
            OrmLocaleValue falseVal = (OrmLocaleValue) dynamicObject.getLocaleString("falsevalue");
            if (falseVal != null) {
                filterBo.setBooleanFalseValue(AnalyseObjectUtil.getLocaleString(falseVal));
            }
            filterBo.setBooleanDefaultValue(dynamicObject.getString("booleandefval"));
            filter.add(filterBo);
        }
        // One FilterBo per loaded row, even when its field could not be resolved.
        return filter;
    }

}
