/*
 * Converts base data references held in advanced report filter items between environments, in two
 * passes. On export, specialFieldPackaging reads the comma-separated base data ids in each row's
 * bddefaultvalue and bdfilterrange fields. It finds which base data entity the row's analysis
 * object field points to, fetches identifying key values for those ids, and stores them with the
 * entity number as the field's custom value. On import, validationConversionData reads those
 * custom values back, queries the target environment in batches per entity, and rewrites each
 * field value to the matching target ids. It records an error for any field it cannot fully
 * resolve.
 */
package kd.hr.hrptmc.business.transfer;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.ITransferConfPostMicroService;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.service.transfer.SpecialFieldTransferConfigUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 高级报表过滤项跨库数据转换
 *
 */
public class ReportFilterTransferConfigService {
    private static final Log LOGGER = LogFactory.getLog(ReportFilterTransferConfigService.class);

    /**
     * Supplies the key-value lookup on export, and both the error entries and the final result
     * built from rows and errors on import.
     */
    private final ITransferConfPostMicroService transferConfService;
    /**
     * Shared by the primary key type lookup and by base data number parsing, so one instance
     * serves every row of a call.
     */
    private final MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();

    public ReportFilterTransferConfigService(ITransferConfPostMicroService transferConfService) {
        this.transferConfService = transferConfService;
    }

    /**
     * The steps must run in this order: the field-to-entity map decides which rows take part, the
     * id map built from it drives the key-value query, and only then can each field's custom value
     * be filled. Rows whose analysis object field is not a base data or admin org field get no
     * custom value.
     */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {
        // 查询分析对象字段对应的基础资料编码
        Map<Long, String> fieldBaseDataNumberMap = getFieldBaseDataNumberMap(rowDataBeanList);
        // json中获取基础资料id, 先获取基础资料编码，再获取基础资料id
        Map<String, List<Object>> baseDataIdMap = getBaseDataIdMap(fieldBaseDataNumberMap, rowDataBeanList);
        // 获取基础资料自定义值
        Map<String, Map<String, Object>> baseDataKeyValueMap = SpecialFieldTransferConfigUtil.getBaseDataKeyValueMap(
                new HashSet<>(fieldBaseDataNumberMap.values()), baseDataIdMap, transferConfService);
        // 关联自定义值
        setCustomValue(fieldBaseDataNumberMap, baseDataKeyValueMap, rowDataBeanList);
    }

    /**
     * 在目标环境查询基础资料自定义字段的值，获取对应基础资料id
     *
     */
    public HRMServiceResult validationConversionData(List<RowDataBean> rowDataBeanList) {
        // 获取需要查询的基础资料
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = getBaseDataKeyFieldValMap(rowDataBeanList);
        // 批量查询基础资料id
        Map<String, Map<String, String>> queryDataResultMap = SpecialFieldTransferConfigUtil.queryDataResultMap(baseDataKeyFieldValMap);
        // 验证json, 替换基础资料id
        Map<Object, List<TransferFieldErrPromptBo>> errorMsg = Maps.newHashMapWithExpectedSize(16);
        // Changes the rows in place. A resolved field gets the target ids as its value, and a
        // failed field keeps its old value and gains an entry in errorMsg.
        validateJson(rowDataBeanList, queryDataResultMap, errorMsg);
        return transferConfService.buildReturnData(rowDataBeanList, errorMsg);
    }

    private void validateJson(List<RowDataBean> rowDataBeanList, Map<String, Map<String, String>> queryDataResultMap,
                                            Map<Object, List<TransferFieldErrPromptBo>> errorMsg) {
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean bdDefaultValueField = ReportTransferConfigUtil.getFieldBean("bddefaultvalue", rowDataBean.getFieldBeanList());
            FieldBean bdFilterRangeField = ReportTransferConfigUtil.getFieldBean("bdfilterrange", rowDataBean.getFieldBeanList());
            // A row whose two fields are both missing or empty holds no base data ids, so it is
            // skipped.
            boolean defaultValIsNull = bdDefaultValueField == null || HRStringUtils.isEmpty((String) bdDefaultValueField.getFieldValue());
            boolean filterRangeIsNull = bdFilterRangeField == null || HRStringUtils.isEmpty((String) bdFilterRangeField.getFieldValue());
            if (defaultValIsNull && filterRangeIsNull){
                continue;
            }
            // Each present field is checked on its own, so one row can add errors for both fields.
            if (bdDefaultValueField != null) {
                validateBaseDataIds(bdDefaultValueField, queryDataResultMap, rowDataBean, errorMsg);
            }
            if (bdFilterRangeField != null) {
                validateBaseDataIds(bdFilterRangeField, queryDataResultMap, rowDataBean, errorMsg);
            }
        }
    }

    private void validateBaseDataIds(FieldBean baseDataIdFieldBean, Map<String, Map<String, String>> queryDataResultMap,
                                             RowDataBean rowDataBean, Map<Object, List<TransferFieldErrPromptBo>> errorMsg) {
        // A field whose custom value is not a map has no key values to resolve, so its value is
        // left as it is and no error is raised.
        if (!(baseDataIdFieldBean.getCustomValue() instanceof Map)) {
            return;
        }

        Map<String, Object> customValueMap = (Map<String, Object>) baseDataIdFieldBean.getCustomValue();
        String baseDataNumber = (String) customValueMap.get("baseDataNumber");
        List<Map<String, Object>> baseDataKeyValues = (List<Map<String, Object>>) customValueMap.get("baseDataKeyValues");

        Map<String, String> keyValToIdMap = queryDataResultMap.get(baseDataNumber);

        // No target record is known for this entity, so the whole field is reported as an error
        // and its value is kept.
        if (keyValToIdMap == null || keyValToIdMap.isEmpty()) {
            SpecialFieldTransferConfigUtil.addErrorMsg("hrptmc_filter", rowDataBean, baseDataIdFieldBean, errorMsg, transferConfService);
            return;
        }
        List<String> transferIds = Lists.newArrayListWithCapacity(10);
        for (Map<String, Object> baseDataKeyValue : baseDataKeyValues) {
            // A null entry stops this field without an error, and the value is not replaced even
            // if earlier entries were resolved.
            if (baseDataKeyValue == null) {
                return;
            }
            List<String> values = baseDataKeyValue.values().stream()
                    .map(Objects::toString)
                    .collect(Collectors.toList());
            // The lookup key is the entry's values joined with | in the map's iteration order; for
            // example, an entry {number=A01, name=Sales} gives A01|Sales.
            String key = String.join("|", values);
            String id = keyValToIdMap.get(key);
            // One unresolved entry fails the whole field: the error is recorded and the ids
            // already found are dropped, so the value is never partly converted.
            if (HRStringUtils.isEmpty(id)) {
                SpecialFieldTransferConfigUtil.addErrorMsg("hrptmc_filter", rowDataBean, baseDataIdFieldBean, errorMsg, transferConfService);
                return;
            }
            transferIds.add(id);
        }
        // Target ids are joined again in entry order, so 101 and 205 become "101,205", the same
        // comma-separated form that is split on export.
        String idStr = String.join(",", transferIds);
        baseDataIdFieldBean.setFieldValue(idStr);
    }

    /**
     * Builds, for each base data number, the set of values seen for each key property across all
     * rows, so the target query can be batched per entity instead of per field.
     */
    private Map<String, Map<String, Set<Object>>> getBaseDataKeyFieldValMap(List<RowDataBean> rowDataBeanList) {
        // 需要查询的基础资料及其唯一标识 Map<基础资料.number, <基础资料.propName, 基础资料.ids>>
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean bdDefaultValueField = ReportTransferConfigUtil.getFieldBean("bddefaultvalue", rowDataBean.getFieldBeanList());
            FieldBean bdFilterRangeField = ReportTransferConfigUtil.getFieldBean("bdfilterrange", rowDataBean.getFieldBeanList());

            boolean defaultValIsNull = bdDefaultValueField == null || HRStringUtils.isEmpty((String) bdDefaultValueField.getFieldValue());
            boolean filterRangeIsNull = bdFilterRangeField == null || HRStringUtils.isEmpty((String) bdFilterRangeField.getFieldValue());
            if (defaultValIsNull && filterRangeIsNull){
                continue;
            }
            if (bdDefaultValueField != null) {
                collectBaseDataKeyFieldValMap(bdDefaultValueField, baseDataKeyFieldValMap);
            }
            if (bdFilterRangeField != null) {
                collectBaseDataKeyFieldValMap(bdFilterRangeField, baseDataKeyFieldValMap);
            }
        }
        return baseDataKeyFieldValMap;
    }

    private void collectBaseDataKeyFieldValMap(FieldBean baseDataIdFieldBean, Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap) {
        if (!(baseDataIdFieldBean.getCustomValue() instanceof Map)) {
            return;
        }

        Map<String, Object> customValueMap = (Map<String, Object>) baseDataIdFieldBean.getCustomValue();
        String baseDataNumber = (String) customValueMap.get("baseDataNumber");
        List<Map<String, Object>> baseDataKeyValues = (List<Map<String, Object>>) customValueMap.get("baseDataKeyValues");

        // getOrDefault followed by putIfAbsent means an existing inner map is updated in place and
        // a new one is stored only once, so entries for one entity from different rows merge.
        Map<String, Set<Object>> keyFieldValMap = baseDataKeyFieldValMap.getOrDefault(baseDataNumber, new LinkedHashMap<>(16));
        for (Map<String, Object> baseDataKeyValue : baseDataKeyValues) {
            // Null entries are skipped here, while validateBaseDataIds stops the field on them.
            if (baseDataKeyValue == null) {
                continue;
            }
            baseDataKeyValue.forEach((key, val) -> {
                // Values are pooled by property name across entries. For example, entries
                // {number=A01} and {number=B02} give number -> {A01, B02}, and the pairing between
                // properties of one entry is not kept here.
                Set<Object> values = keyFieldValMap.getOrDefault(key, new HashSet<>(16));
                values.add(val);
                keyFieldValMap.putIfAbsent(key, values);
            });
        }
        baseDataKeyFieldValMap.putIfAbsent(baseDataNumber, keyFieldValMap);
    }

    /**
     * 设置基础资料自定义值
     */
    private void setCustomValue(Map<Long, String> fieldBaseDataNumberMap,
                                Map<String, Map<String, Object>> baseDataKeyValueMap,
                                List<RowDataBean> rowDataBeanList) {
        // Rows with no analysis object field id, or whose field did not resolve to a base data
        // number, are skipped.
        for (RowDataBean rowDataBean : rowDataBeanList) {
            Long anObjFieldId = ReportTransferConfigUtil.getAnObjFieldId(rowDataBean.getFieldBeanList());
            if (anObjFieldId == null) {
                continue;
            }
            String baseDataNumber = fieldBaseDataNumberMap.get(anObjFieldId);
            if (baseDataNumber == null) {
                continue;
            }

            FieldBean bdDefaultValueField = ReportTransferConfigUtil.getFieldBean("bddefaultvalue", rowDataBean.getFieldBeanList());
            FieldBean bdFilterRangeField = ReportTransferConfigUtil.getFieldBean("bdfilterrange", rowDataBean.getFieldBeanList());
            // Both fields of a row get a custom value built against the same base data number, the
            // one for the row's analysis object field.
            if (bdDefaultValueField != null) {
                String defaultValue = (String) bdDefaultValueField.getFieldValue();
                setFieldCustomValue(baseDataNumber, bdDefaultValueField, defaultValue, baseDataKeyValueMap);
            }
            if (bdFilterRangeField != null) {
                String filterRange = (String) bdFilterRangeField.getFieldValue();
                setFieldCustomValue(baseDataNumber, bdFilterRangeField, filterRange, baseDataKeyValueMap);
            }

        }
    }

    private void setFieldCustomValue(String baseDataNumber, FieldBean baseDataIdFieldBean, String baseDataIds, Map<String, Map<String, Object>> baseDataKeyValueMap) {
        // A field with no value holds no ids, so it gets no custom value and import leaves it as it is.
        if (baseDataIds == null) {
            return;
        }
        List<Map<String, Object>> baseDataKeyValues = Lists.newArrayListWithCapacity(10);
        // The value is split on commas, so "1,2" looks up the keys number|1 and number|2.
        List<String> ids = Arrays.stream(baseDataIds.split(",")).collect(Collectors.toList());
        for (String id : ids) {
            String key = baseDataNumber + "|" + id;
            Map<String, Object> valueMap = baseDataKeyValueMap.get(key);
            // Ids with no key values are dropped, so the list can be shorter than the id list, and
            // import then rebuilds the value from the remaining entries only.
            if (valueMap != null) {
                baseDataKeyValues.add(HRObjectUtils.clone(valueMap));
            }
        }
        // The custom value always holds both keys, with an empty list when no id matched, and
        // validation reads them back by these names.
        Map<String, Object> customValueMap = Maps.newHashMapWithExpectedSize(2);
        customValueMap.put("baseDataNumber", baseDataNumber);
        customValueMap.put("baseDataKeyValues", baseDataKeyValues);
        baseDataIdFieldBean.setCustomValue(customValueMap);
    }

    /**
     * Groups every id the rows reference under its base data number, merging both fields and all
     * rows for one entity into one list, with duplicates kept.
     */
    private Map<String, List<Object>> getBaseDataIdMap(Map<Long, String> fieldBaseDataNumberMap, List<RowDataBean> rowDataBeanList) {
        Map<String, List<Object>> baseDataIdMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            Long anObjFieldId = ReportTransferConfigUtil.getAnObjFieldId(rowDataBean.getFieldBeanList());
            if (anObjFieldId == null) {
                continue;
            }
            String baseDataNumber = fieldBaseDataNumberMap.get(anObjFieldId);
            if (baseDataNumber == null) {
                continue;
            }
            FieldBean bdDefaultValueField = ReportTransferConfigUtil.getFieldBean("bddefaultvalue", rowDataBean.getFieldBeanList());
            FieldBean bdFilterRangeField = ReportTransferConfigUtil.getFieldBean("bdfilterrange", rowDataBean.getFieldBeanList());
            if (bdDefaultValueField != null) {
                String defaultValue = (String) bdDefaultValueField.getFieldValue();
                collectBaseDataIdMap(baseDataNumber, defaultValue, baseDataIdMap);
            }
            if (bdFilterRangeField != null) {
                String filterRange = (String) bdFilterRangeField.getFieldValue();
                collectBaseDataIdMap(baseDataNumber, filterRange, baseDataIdMap);
            }
        }

        return baseDataIdMap;
    }

    private void collectBaseDataIdMap(String baseDataNumber, String baseDataIds, Map<String, List<Object>> baseDataIdMap) {
        if (HRStringUtils.isNotEmpty(baseDataIds)) {
            //这个节点是有值的
            MainEntityType entityIdType = entityTypeUtil.getMainEntityType(baseDataNumber);
            // Ids are parsed to Long unless the entity's primary key property is a String, so a
            // non-numeric id on a long-keyed entity throws NumberFormatException.
            String pkType = entityIdType.getPrimaryKey().getPropertyType() == String.class ? "string" : "long";
            List<Object> ids;
            if (HRStringUtils.equals(pkType, "long")) {
                ids = Arrays.stream(baseDataIds.split(",")).map(Long::parseLong).collect(Collectors.toList());
            } else {
                ids = Arrays.stream(baseDataIds.split(",")).collect(Collectors.toList());
            }

            // Merges into any list already stored for the entity; for example, "1,2" then "2,3"
            // for one entity gives [1, 2, 2, 3].
            List<Object> allIds = baseDataIdMap.getOrDefault(baseDataNumber, Lists.newArrayListWithCapacity(10));
            allIds.addAll(ids);
            baseDataIdMap.putIfAbsent(baseDataNumber, allIds);
        }
    }

    /**
     * Maps each analysis object field id to the base data number it refers to, looking only at
     * rows with a non-empty default value or filter range.
     */
    private Map<Long, String> getFieldBaseDataNumberMap(List<RowDataBean> rowDataBeanList) {
        // 批量获取过滤项使用的分析对象字段id
        Set<Long> fieldIds = Sets.newHashSetWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            List<FieldBean> fieldBeanList = rowDataBean.getFieldBeanList();
            FieldBean bdDefaultValueField = ReportTransferConfigUtil.getFieldBean("bddefaultvalue", rowDataBean.getFieldBeanList());
            FieldBean bdFilterRangeField = ReportTransferConfigUtil.getFieldBean("bdfilterrange", rowDataBean.getFieldBeanList());

            boolean defaultValIsNull = bdDefaultValueField == null || HRStringUtils.isEmpty((String) bdDefaultValueField.getFieldValue());
            boolean filterRangeIsNull = bdFilterRangeField == null || HRStringUtils.isEmpty((String) bdFilterRangeField.getFieldValue());
            if (defaultValIsNull && filterRangeIsNull){
                continue;
            }

            Long anObjFieldId = ReportTransferConfigUtil.getAnObjFieldId(fieldBeanList);
            if (anObjFieldId != null) {
                fieldIds.add(anObjFieldId);
            }
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
        // Only base data and admin org fields are returned, so other field types get no entry and
        // their rows are skipped in later steps.
        DynamicObjectCollection dys = helper.queryOriginalCollection("id, fieldalias, entitynumber",
                new QFilter[]{new QFilter("id", "in", fieldIds),
                new QFilter("complextype", "in", ImmutableSet.of(FieldComplexType.BASE_DATA.getValue(), FieldComplexType.ADMIN_ORG.getValue()))});

        Map<Long, String> fieldBaseDataNumberMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dy : dys) {
            String fieldAlias = dy.getString("fieldalias");
            String entityNumber = dy.getString("entitynumber");
            // The base data number is worked out from the field alias and entity number through
            // the shared entity-type helper.
            String baseDataNum = AnalyseObjectUtil.parseFieldAliasGetBaseDataNum(entityNumber, fieldAlias, entityTypeUtil);
            fieldBaseDataNumberMap.put(dy.getLong("id"), baseDataNum);
        }
        return fieldBaseDataNumberMap;
    }

}
