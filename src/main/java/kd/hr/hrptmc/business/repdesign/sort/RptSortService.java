/*
 * Turns a report's sort settings on its row, column and legend fields into stored sort records.
 * Custom orders become "hrptmc_customsort" records that carry ranked value entries. Other sorts
 * become "hrptmc_commonsort" records, keyed by entity number, field and locale. saveSort drops the
 * work report's custom sorts, collects new records into two collections through setSort,
 * setCommonSort and handleFieldSort, then saves both and links the common ones to the report.
 * Grouped fields are skipped when saving; handlerGroupFieldSort instead turns their sort into a
 * custom sort on an aggregate index field.
 */
package kd.hr.hrptmc.business.repdesign.sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

public class RptSortService implements ReportManageConstants {

    protected static final Log LOGGER = LogFactory.getLog(RptSortService.class);

    /**
     * Filled with enabled language numbers on the first getLangNumSet call, then reused for every
     * later call with no refresh.
     */
    protected static Set<String> langNumSet;

    /**
     * Rebuilds every sort record for one work report. Any exception is logged and passed on, so
     * the caller learns of the failure and its transaction undoes the deletes and saves made
     * before it.
     */
    public static void saveSort(List<FieldInfo> legend, List<RowFieldInfo> rows, List<FieldInfo> columns, long reportManageId,
                                long workRptId, List<QueryFieldBo> queryFields) {
        try {
            LOGGER.info("ReportSort save start:{}", workRptId);

            // Old custom sorts are removed first, so the records saved below replace them instead
            // of piling up beside them.
            ReportManageService.deleteCustomSort(workRptId);
            HRBaseServiceHelper customHelper = new HRBaseServiceHelper("hrptmc_customsort");
            HRBaseServiceHelper commonHelper = new HRBaseServiceHelper("hrptmc_commonsort");
            DynamicObjectCollection customColls = new DynamicObjectCollection();
            DynamicObjectCollection commonColls = new DynamicObjectCollection();

            // 遍历行字段
            for (RowFieldInfo rowFieldInfo : rows) {
                // For a row, the FieldInfo sorted is the one returned by getGroupName, not the row
                // object itself.
                setSort(reportManageId, workRptId, rowFieldInfo.getGroupName(), customHelper, commonHelper, customColls, commonColls);
                // Merged rows have their nested children walked to any depth, and only children
                // whose type is "1" get a sort.
                if (rowFieldInfo._isMerge()) {
                    recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                        if ("1".equals(fieldInfo.getType())) {
                            setSort(reportManageId, workRptId, fieldInfo, customHelper, commonHelper, customColls, commonColls);
                        }
                    });
                }
            }

            // 列字段
            for (FieldInfo fieldInfo : columns) {
                setSort(reportManageId, workRptId, fieldInfo, customHelper, commonHelper, customColls, commonColls);
            }
            // 保存fieldSort
            handleFieldSort(rows, columns, queryFields, commonHelper, commonColls);

            // 图例
            if (!CollectionUtils.isEmpty(legend)) {
                for (FieldInfo fieldInfo : legend) {
                    setSort(reportManageId, workRptId, fieldInfo, customHelper, commonHelper, customColls, commonColls);
                }
            }

            // Custom records are saved even when the collection is empty; common records go
            // through saveCommonSort, which returns null when there are none.
            customHelper.save(customColls);
            Object[] pks = saveCommonSort(commonHelper, commonColls);
            if (null != pks) {
                // Each saved object's id is read, and those ids are linked to the report manage
                // and work report records.
                List<Long> newComSortId = Arrays.stream(pks).map(dy -> ((DynamicObject) dy).getLong("id")).collect(Collectors.toList());
                ReportManageService.saveRptComRef(reportManageId, workRptId, newComSortId);
            }
            LOGGER.info("ReportSort save end:{}", workRptId);
        } catch (Exception e) {
            LOGGER.error("ReportSort save error:{}", workRptId, e);
            throw e;
        }
    }

    /**
     * Builds one OR filter over the (entitynumber, entityfield, locale) triple of every new record
     * and loads the existing rows that match. A new record whose key matches a loaded row takes
     * over that row's id. The matching rows are then deleted and the new records saved. Each key
     * ends up holding only the new data, under the old id when there was one. Returns null when
     * there is nothing to save.
     */
    protected static Object[] saveCommonSort(HRBaseServiceHelper commonHelper, DynamicObjectCollection commonColls) {
        if (commonColls.isEmpty()) {
            return null;
        }

        QFilter qFilter = null;
        for (DynamicObject dy : commonColls) {
            QFilter tempQFilter = new QFilter("entitynumber", "=", dy.get("entitynumber"))
                    .and("entityfield", "=", dy.get("entityfield")).and("locale", "=", dy.get("locale"));
            if (null == qFilter) {
                qFilter = tempQFilter;
            } else {
                qFilter = qFilter.or(tempQFilter);
            }
        }
        DynamicObject[] commonDys = commonHelper.loadDynamicObjectArray(new QFilter[]{qFilter});

        // If several stored rows share a key, the merge function keeps the first id met.
        Map<String, Long> idMap = Arrays.stream(commonDys).collect(Collectors.toMap(RptSortService::genKey, dy -> dy.getLong("id"), (x, y) -> x));
        for (DynamicObject dy : commonColls) {
            String key = genKey(dy);
            if (idMap.containsKey(key)) {
                dy.set("id", idMap.get(key));
            }
        }

        commonHelper.deleteByFilter(new QFilter[]{qFilter});

        return commonHelper.save(commonColls);
    }

    /**
     * Joins the three key fields with "!", so entity E, field name and locale zh_CN give
     * "E!name!zh_CN". It is used for both loaded and new records, so matching rests on the same
     * fields as the filter.
     */
    protected static String genKey(DynamicObject dy) {
        return dy.getString("entitynumber") + "!" + dy.getString("entityfield") + "!" + dy.getString("locale");
    }


    /**
     * Decides the kind of record for one field. CUSTOM goes to setCustomSort. Any value other than
     * NONE, including null, goes to setCommonSort, since NONE's value never equals null.
     */
    protected static void setSort(long reportManageId, long workRptId, FieldInfo fieldInfo, HRBaseServiceHelper customHelper,
                                  HRBaseServiceHelper commonHelper, DynamicObjectCollection customColls, DynamicObjectCollection commonColls) {
        // 跳过组合字段
        if (fieldInfo.getGroupField()) {
            return;
        }
        // 自定义全局设置 给指定行字段设置自定义的排序
        if (SortEnum.CUSTOM.getValue().equals(fieldInfo.getSort())) {
            setCustomSort(fieldInfo, reportManageId, workRptId, customHelper, customColls);
        } else if (!SortEnum.NONE.getValue().equals(fieldInfo.getSort())) {
            // 设置行字段的排序
            setCommonSort(fieldInfo, commonHelper, commonColls);
        }
    }

    /**
     * 组合组字段转自定义排序
     * @param groupField
     * @param orderBy 排序方式（正序逆序）
     */
    public static CustomSortInfo groupField2CustomSortInfo(AnObjGroupField groupField, String orderBy) {
        List<AnObjGroupField.GroupItem> groups = groupField.getGroup();
        List<String> values = new ArrayList<>(groups.size());
        values.addAll(groups.stream().map(group -> group.getItemName().getLocaleValue()).collect(Collectors.toList()));
        if (SortEnum.DESC.getValue().equals(orderBy)) {
            Collections.reverse(values);
        }
        return genCustomSortInfo(groupField.getAnObjField(), values);
    }

    /**
     * 生成自定义排序数据
     */
    protected static CustomSortInfo genCustomSortInfo(QueryFieldBo queryFieldBo, List<String> values) {
        CustomSortInfo customSortInfo = new CustomSortInfo();
        String entityNumber = StringUtils.isNotEmpty(queryFieldBo.getBaseDataNum()) ?
                queryFieldBo.getBaseDataNum() :
                queryFieldBo.getEntityNumber();
        if (StringUtils.isNotEmpty(entityNumber)) {
            customSortInfo.setEntityNumber(entityNumber);
        }
        // 字段属性
        String field = queryFieldBo.getFieldPath().substring(queryFieldBo.getFieldPath().lastIndexOf(".") + 1);
        customSortInfo.setField(field);
        customSortInfo.setFieldType("enum");
        customSortInfo.setValueType("string");
        customSortInfo.setValue(values);
        return customSortInfo;
    }

    protected static void setCustomSort(FieldInfo fieldInfo, long reportManageId, long workRptId, HRBaseServiceHelper customHelper,
                                        DynamicObjectCollection customColls) {
        setCustomSort(reportManageId, workRptId, customHelper,
                customColls, fieldInfo.getRowFieldId(),
                fieldInfo.getCustomSort());
    }

    /**
     * A null rowFieldId is stored as 0. A non-numeric one throws NumberFormatException, which
     * reaches saveSort's catch.
     */
    protected static void setCustomSort(long reportManageId, long workRptId, HRBaseServiceHelper customHelper, DynamicObjectCollection customColls,
                                        String rowFieldId, CustomSortInfo customSortInfo) {
        DynamicObject customSortDy = customHelper.generateEmptyDynamicObject();
        customSortDy.set("rptmanage", reportManageId);
        customSortDy.set("workrpt", workRptId);
        customSortDy.set("rptfieldid", rowFieldId == null ? 0L : Long.parseLong(rowFieldId));
        customSortDy.set("entitynumber", customSortInfo.getEntityNumber());
        customSortDy.set("entityfield", customSortInfo.getField());
        customSortDy.set("fieldtype", customSortInfo.getFieldType());
        customSortDy.set("valuetype", customSortInfo.getValueType());
        setCustomSortEntry(customSortDy, customSortInfo);

        customColls.add(customSortDy);
    }

    /**
     * The base data number is preferred over the entity number, and nothing is added when both are
     * empty. The field is the last dot segment of the number. "name" adds one basedata record per
     * enabled language. "number" adds a single record for the current request language. Combo and
     * multi-combo fields add one enum/string record per language. Any other field adds nothing.
     */
    protected static void setCommonSort(FieldInfo fieldInfo, HRBaseServiceHelper commonHelper, DynamicObjectCollection commonColls) {
        String entityNumber = StringUtils.isNotEmpty(fieldInfo.getBaseDataNum()) ?
                fieldInfo.getBaseDataNum() :
                fieldInfo.getEntityNumber();
        if (StringUtils.isNotEmpty(entityNumber)) {
            Set<String> langNumSet = getLangNumSet();

            String number = fieldInfo.getNumber();
            String field = number.contains(".") ?
                    number.substring(number.lastIndexOf(".") + 1) :
                    number;

            if ("name".equals(field)) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                // The value type follows the entity's primary key: a type named "long" gives
                // "long", and anything else gives "string".
                String valueType = getValueType(mainEntityType.getPrimaryKey().getPropertyType().getTypeName());

                for (String lang : langNumSet) {
                    DynamicObject commonSortDy = genCommonSortDy(commonHelper, lang, entityNumber, "basedata", valueType, field);
                    commonColls.add(commonSortDy);
                }
            } else if ("number".equals(field)) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                String valueType = getValueType(mainEntityType.getPrimaryKey().getPropertyType().getTypeName());
                DynamicObject commonSortDy = genCommonSortDy(commonHelper, RequestContext.get().getLang().name(), entityNumber, "basedata", valueType, field);
                commonColls.add(commonSortDy);
            } else if (HRStringUtils.equals(fieldInfo.getControlType(), FieldControlType.COMBO.getValue()) || HRStringUtils.equals(fieldInfo.getControlType(), FieldControlType.MUL_COMBO.getValue())) {
                for (String lang : langNumSet) {
                    DynamicObject commonSortDy = genCommonSortDy(commonHelper, lang, entityNumber, "enum", "string", field);
                    commonColls.add(commonSortDy);
                }
            }
        }
    }

    protected static DynamicObject genCommonSortDy(HRBaseServiceHelper commonHelper, String lang, String entityNumber,
                                                   String fieldType, String valueType, String field) {
        DynamicObject commonSortDy = commonHelper.generateEmptyDynamicObject();
        commonSortDy.set("locale", lang);
        commonSortDy.set("entitynumber", entityNumber);
        commonSortDy.set("fieldtype", fieldType);
        commonSortDy.set("valuetype", valueType);
        commonSortDy.set("entityfield", field);
        return commonSortDy;
    }

    /**
     * Turns each query field whose alias appears in getFieldSortNumbers into a minimal FieldInfo
     * that holds only the base data number and the alias. Entity number and control type stay
     * unset. So setCommonSort adds records only for aliases that have a base data number and whose
     * last segment is "name" or "number".
     */
    protected static void handleFieldSort(List<RowFieldInfo> rows, List<FieldInfo> columns, List<QueryFieldBo> queryFields,
                                          HRBaseServiceHelper commonHelper, DynamicObjectCollection commonColls) {
        List<String> fieldSortNumbers = ReportManageService.getFieldSortNumbers(rows, columns);
        List<FieldInfo> fieldSortList = queryFields.stream()
                .filter(qf -> fieldSortNumbers.contains(qf.getFieldAlias()))
                .map(qf -> {
                    FieldInfo fieldInfo = new FieldInfo();
                    fieldInfo.setBaseDataNum(qf.getBaseDataNum());
                    fieldInfo.setNumber(qf.getFieldAlias());
                    return fieldInfo;
                }).collect(Collectors.toList());
        for (FieldInfo fieldInfo : fieldSortList) {
            setCommonSort(fieldInfo, commonHelper, commonColls);
        }
    }

    /**
     * Maps only the exact string "long" to "long"; every other type name, null included, maps to
     * "string".
     */
    protected static String getValueType(String type) {
        return "long".equals(type) ? "long" : "string";
    }

    protected static Set<String> getLangNumSet() {
        if (langNumSet == null) {
            InteServiceImpl intService = new InteServiceImpl();
            langNumSet = intService.getEnabledLang().stream().map(EnabledLang::getNumber).collect(Collectors.toSet());
        }
        return langNumSet;
    }

    /**
     * Adds one entry per value to the record's "entryentity" collection. Seq runs downward from
     * the list size, so [X, Y, Z] gets seq 3, 2, 1. String-typed sorts store the raw value. Any
     * other value type parses each value as a long, and a non-numeric value throws.
     */
    protected static void setCustomSortEntry(DynamicObject customSortDy, CustomSortInfo customSortInfo) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_customsort");
        DynamicObjectCollection customSortEntryCol = helper.generateEmptyEntryCollection(customSortDy, "entryentity");

        boolean isString = "string".equals(customSortInfo.getValueType());

        for (int i = 0; i < customSortInfo.getValue().size(); i++) {
            DynamicObject customSortEntryDy = getCustomSortEntryDy(helper, isString, customSortInfo.getValue().size() - i, customSortInfo.getValue().get(i));
            customSortEntryCol.add(customSortEntryDy);
        }
    }

    protected static DynamicObject getCustomSortEntryDy(HRBaseServiceHelper helper, boolean isString, int seq, String value) {
        DynamicObject customSortEntryDy = helper.generateEmptyEntryDynamicObject("entryentity");
        customSortEntryDy.set("seq", seq);
        if (isString) {
            customSortEntryDy.set("string", value);
        } else {
            customSortEntryDy.set("long", Long.parseLong(value));
        }
        return customSortEntryDy;
    }

    /**
     * Visits fields depth-first, each parent before its children. A null or empty list does
     * nothing.
     */
    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        if (kd.bos.util.CollectionUtils.isEmpty(fields)) {
            return;
        }
        for (FieldInfo children : fields) {
            consumer.accept(children);
            if (kd.bos.util.CollectionUtils.isNotEmpty(children.getFields())) {
                recursive(children.getFields(), consumer);
            }
        }
    }

    /**
     * Acts only on grouped fields whose group field is found by the parsed group field id; a
     * non-numeric id throws.
     */
    public static void handlerGroupFieldSort(FieldInfo fieldInfo, AggregateIndexField aggregateIndexField) {

        if (fieldInfo.getGroupField()) {

            AnObjGroupField groupField = AnObjGroupFieldService.getInstance()
                    .getGroupField(Long.parseLong(fieldInfo.getGroupFieldId()));
            if (null != groupField) {

                // A custom sort on a grouped field holds condition values. They are rewritten in
                // place, inside fieldInfo's own CustomSortInfo, into group item display names.
                if (SortEnum.CUSTOM.getValue().equals(fieldInfo.getSort()) && null != fieldInfo.getCustomSort()) {//自定义排序
                    List<String> values = fieldInfo.getCustomSort().getValue();
                    List<AnObjGroupField.GroupItem> groups = groupField.getGroup();
                    // Maps each item's extracted condition value to its localized name. An item
                    // with no condition is keyed by "". A later item with the same condition value
                    // overwrites an earlier one.
                    Map<String, String> conditionNameMap = new HashMap<>(groups.size());
                    for (AnObjGroupField.GroupItem group : groups) {
                        if (StringUtils.isNotEmpty(group.getItemCondition())) {
                            String conditionValue = AnObjGroupFieldService.extractConditionValue(groupField.getType(),  group.getItemCondition());
                            conditionNameMap.put(conditionValue, group.getItemName().getLocaleValue());
                        } else {
                            conditionNameMap.put("", group.getItemName().getLocaleValue());
                        }
                    }
                    for (int i = 0; i < values.size(); i++) {
                        // A value with no matching condition becomes null in the list.
                        values.set(i, conditionNameMap.get(values.get(i)));
                    }
                    // 分析表排序类型 sortord 默认 custom
                    aggregateIndexField.setSortord(SortEnum.CUSTOM.getValue());
                    aggregateIndexField.setCustomSort(fieldInfo.getCustomSort());
                } else if (SortEnum.ASC.getValue().equals(fieldInfo.getSort()) || SortEnum.DESC.getValue().equals(fieldInfo.getSort())) {
                    // Ascending or descending on a grouped field becomes a custom order built from
                    // the group item order, and it is also stored back on fieldInfo.
                    CustomSortInfo customSortInfo = groupField2CustomSortInfo(groupField, fieldInfo.getSort());
                    fieldInfo.setCustomSort(customSortInfo);
                    aggregateIndexField.setSortord(SortEnum.CUSTOM.getValue());
                    aggregateIndexField.setCustomSort(fieldInfo.getCustomSort());
                } else if (SortEnum.FIELD.getValue().equals(fieldInfo.getSort())) {
                    // A field sort is passed through unchanged. Any other sort value leaves the
                    // aggregate index field untouched.
                    aggregateIndexField.setSortord(SortEnum.FIELD.getValue());
                    aggregateIndexField.setFieldSort(fieldInfo.getFieldSortInfo());
                }
            }
        }
    }
}
