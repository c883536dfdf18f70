/*
 * Converts pivot-dimension rows of an analysis object between their exported and imported forms.
 * On export, specialFieldPackaging maps each row's "pivotdim" alias to a base data number, gathers
 * the "pivotdimval" ids for each base data, fetches their key field values and stores them on the
 * pivotdimval field as a custom value map. On import, validationConversionData groups those stored
 * key values by base data, queries matching records, and writes each id it finds back as the field
 * value, recording an error when no match exists. Every step skips rows that lack either pivot
 * field.
 */
package kd.hr.hrptmc.business.transfer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.init.ITransferConfPostMicroService;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.transfer.SpecialFieldTransferConfigUtil;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class AnObjPivotTransferConfigService {
    private static final Log LOGGER = LogFactory.getLog(AnObjPivotTransferConfigService.class);

    /**
     * Used for base data lookups, error prompts and building the returned result.
     */
    private final ITransferConfPostMicroService transferConfService;
    /**
     * Shared by getBaseDataIdMap and getFieldBaseDataNumberMap to resolve entity metadata by base
     * data number.
     */
    private final MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();




    public AnObjPivotTransferConfigService(ITransferConfPostMicroService transferConfService) {
        this.transferConfService = transferConfService;
    }



    /**
     * 特殊字段封装值
     * @param rowDataBeanList 多行数据
     */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {
        // Built first because the id collection, the key value fetch and setCustomValue all
        // resolve a row's base data through this alias map.
        Map<String, String> fieldBaseDataNumberMap = getFieldBaseDataNumberMap(rowDataBeanList);
        Map<String, List<Object>> baseDataIdMap = getBaseDataIdMap(fieldBaseDataNumberMap, rowDataBeanList);
        // setCustomValue reads this result with keys of the form baseDataNumber + "|" + dimVal.
        Map<String, Map<String, Object>> baseDataKeyValueMap = SpecialFieldTransferConfigUtil.getBaseDataKeyValueMap(
                new HashSet<>(fieldBaseDataNumberMap.values()), baseDataIdMap, transferConfService);

        setCustomValue(fieldBaseDataNumberMap, baseDataKeyValueMap, rowDataBeanList);
    }


    /**
     * 校验并转换数据
     * @param rowDataBeanList 多行数据
     * @return 封装好的result
     */
    public HRMServiceResult validationConversionData(List<RowDataBean> rowDataBeanList) {
        // Collects, for each base data number, every key field and the set of exported values seen
        // for it across rows.
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = getBaseDataKeyFieldValMap(rowDataBeanList);
        Map<String, Map<String, String>> queryDataResultMap = SpecialFieldTransferConfigUtil.queryDataResultMap(baseDataKeyFieldValMap);
        // Filled by validateJson and passed to buildReturnData, keyed per row by
        // SpecialFieldTransferConfigUtil.addErrorMsg.
        Map<Object, List<TransferFieldErrPromptBo>> errorMsg = Maps.newHashMapWithExpectedSize(16);
        validateJson(rowDataBeanList, queryDataResultMap, errorMsg);
        return transferConfService.buildReturnData(rowDataBeanList, errorMsg);
    }




    private void validateJson(List<RowDataBean> rowDataBeanList, Map<String, Map<String, String>> queryDataResultMap, Map<Object, List<TransferFieldErrPromptBo>> errorMsg) {
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean dimFieldBean = ReportTransferConfigUtil.getFieldBean("pivotdim", rowDataBean.getFieldBeanList());
            FieldBean dimValFieldBean = ReportTransferConfigUtil.getFieldBean("pivotdimval", rowDataBean.getFieldBeanList());
            // A row whose custom value is not a Map (for example one setCustomValue found no
            // values for) keeps its current field value and records no error.
            if (dimValFieldBean == null || dimFieldBean == null || !(dimValFieldBean.getCustomValue() instanceof Map)) {
                continue;
            }
            Map<String, Object> customValueMap = (Map<String, Object>) dimValFieldBean.getCustomValue();
            String baseDataNumber = (String) customValueMap.get("baseDataNumber");
            Map<String, Object> baseDataKeyValue = (Map<String, Object>) customValueMap.get("baseDataKeyValue");

            // Holds the joined key values mapped to the ids found in the target data for this base
            // data number.
            Map<String, String> keyValToIdMap = queryDataResultMap.get(baseDataNumber);

            if (keyValToIdMap == null || keyValToIdMap.isEmpty()) {
                SpecialFieldTransferConfigUtil.addErrorMsg("hrptmc_anobjpivot", rowDataBean, dimValFieldBean, errorMsg, transferConfService);
                continue;
            }
            if (baseDataKeyValue == null) {
                continue;
            }
            // Values are joined with "|" in the map's iteration order, e.g. {number: "A01", name:
            // "X"} gives "A01|X"; the lookup only succeeds if queryDataResultMap keys use the same
            // order and separator.
            List<String> values = baseDataKeyValue.values().stream().map(Objects::toString).collect(Collectors.toList());
            String key = String.join("|", values);
            String id = keyValToIdMap.get(key);
            if (HRStringUtils.isEmpty(id)) {
                SpecialFieldTransferConfigUtil.addErrorMsg("hrptmc_anobjpivot", rowDataBean, dimValFieldBean, errorMsg, transferConfService);
                continue;
            }
            // Replaces the exported value with the id found in the target data.
            dimValFieldBean.setFieldValue(id);
        }
    }

    /**
     * 获取基础资料字段值
     *
     * @param rowDataBeanList 多行数据
     * @return key：基础资料，value：key-value
     */
    private Map<String, Map<String, Set<Object>>> getBaseDataKeyFieldValMap(List<RowDataBean> rowDataBeanList) {
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean dimFieldBean = ReportTransferConfigUtil.getFieldBean("pivotdim", rowDataBean.getFieldBeanList());
            FieldBean dimValFieldBean = ReportTransferConfigUtil.getFieldBean("pivotdimval", rowDataBean.getFieldBeanList());
            if (dimValFieldBean == null || dimFieldBean == null || !(dimValFieldBean.getCustomValue() instanceof Map)) {
                continue;
            }
            Map<String, Object> customValueMap = (Map<String, Object>) dimValFieldBean.getCustomValue();
            String baseDataNumber = (String) customValueMap.get("baseDataNumber");
            Map<String, Object> baseDataKeyValue = (Map<String, Object>) customValueMap.get("baseDataKeyValue");
            // A new inner map is only stored by the putIfAbsent below, so a base data number whose
            // rows all lack key values gets no entry.
            Map<String, Set<Object>> keyFieldValMap = baseDataKeyFieldValMap.getOrDefault(baseDataNumber, new LinkedHashMap<>(16));
            if (baseDataKeyValue == null) {
                continue;
            }
            // E.g. two rows of the same base data with {number: "A"} and {number: "B"} give
            // {number: {"A", "B"}}; the Set drops repeated values.
            baseDataKeyValue.forEach((key, val) -> {
                Set<Object> values = keyFieldValMap.getOrDefault(key, new HashSet<>(16));
                values.add(val);
                // Only stores a set that was newly created; an existing set was already updated in
                // place by add.
                keyFieldValMap.putIfAbsent(key, values);
            });
            baseDataKeyFieldValMap.putIfAbsent(baseDataNumber, keyFieldValMap);
        }
        return baseDataKeyFieldValMap;
    }

    private void setCustomValue(Map<String, String> fieldBaseDataNumberMap, Map<String, Map<String, Object>> baseDataKeyValueMap, List<RowDataBean> rowDataBeanList) {
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean dimFieldBean = ReportTransferConfigUtil.getFieldBean("pivotdim", rowDataBean.getFieldBeanList());
            FieldBean dimValFieldBean = ReportTransferConfigUtil.getFieldBean("pivotdimval", rowDataBean.getFieldBeanList());
            if (dimValFieldBean == null || dimFieldBean == null) {
                continue;
            }
            // The pivotdim field value is the alias used as key in fieldBaseDataNumberMap; an
            // alias with no base data leaves the row unchanged.
            String baseDataNumber = fieldBaseDataNumberMap.get((String) dimFieldBean.getFieldValue());
            if (baseDataNumber == null) {
                continue;
            }
            String dimVal = (String) dimValFieldBean.getFieldValue();
            // Must match the key format of baseDataKeyValueMap; e.g. base data "B1" and value
            // "1001" give "B1|1001".
            String key = baseDataNumber + "|" + dimVal;
            Map<String, Object> valueMap = baseDataKeyValueMap.get(key);
            // Rows whose id returned no key values keep no custom value and are skipped later by
            // validateJson.
            if (valueMap != null) {
                // The two entries here are the ones validateJson and getBaseDataKeyFieldValMap
                // read back.
                Map<String, Object> customValueMap = Maps.newHashMapWithExpectedSize(2);
                customValueMap.put("baseDataNumber", baseDataNumber);
                customValueMap.put("baseDataKeyValue", HRObjectUtils.clone(valueMap));
                dimValFieldBean.setCustomValue(customValueMap);
            }
        }

    }




    /**
     * 获取基础资料字段Id值
     * @param fieldBaseDataNumberMap 字段别名对应的基础资料
     * @param rowDataBeanList 多个实体的数据
     * @return key：基础资料，value：基础资料Id集合
     */
    private Map<String, List<Object>> getBaseDataIdMap(Map<String, String> fieldBaseDataNumberMap, List<RowDataBean> rowDataBeanList) {
        Map<String, List<Object>> baseDataIdMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean dimFieldBean = ReportTransferConfigUtil.getFieldBean("pivotdim",rowDataBean.getFieldBeanList());
            FieldBean dimValFieldBean = ReportTransferConfigUtil.getFieldBean("pivotdimval", rowDataBean.getFieldBeanList());
            if (dimValFieldBean == null || dimFieldBean == null) {
                continue;
            }
            String baseDataNumber = fieldBaseDataNumberMap.get((String) dimFieldBean.getFieldValue());
            if (baseDataNumber == null) {
                continue;
            }
            String dimVal = (String) dimValFieldBean.getFieldValue();

            MainEntityType entityIdType = entityTypeUtil.getMainEntityType(baseDataNumber);
            // The base data's primary key type decides whether the exported value is used as text
            // or parsed as a number.
            String pkType = entityIdType.getPrimaryKey().getPropertyType() == String.class ? "string" : "long";

            Object id = dimVal;
            if (HRStringUtils.equals(pkType, "long")) {
                // Long.parseLong throws NumberFormatException for a null or non-numeric value,
                // e.g. "1001" becomes 1001L but "" fails.
                id = Long.parseLong(dimVal);
            }

            // Ids accumulate per base data number in row order, with duplicates kept; putIfAbsent
            // stores only a newly created list.
            List<Object> allIds = baseDataIdMap.getOrDefault(baseDataNumber, Lists.newArrayListWithCapacity(10));
            allIds.add(id);
            baseDataIdMap.putIfAbsent(baseDataNumber, allIds);
        }
        return baseDataIdMap;
    }


    /**
     * 获取文本字段对应的基础资料字段别名key为文本字段值，value基础资料
     *
     * @param rowDataBeanList 多个实体的数据
     * @return 文本字段对应的基础资料字段别名
     */
    private Map<String, String> getFieldBaseDataNumberMap(List<RowDataBean> rowDataBeanList) {
        // Aliases are grouped per analysis object id so that each object's aliases are resolved
        // together.
        Map<Long, Set<String>> anObjFieldAliasMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean dimFieldBean = ReportTransferConfigUtil.getFieldBean("pivotdim",rowDataBean.getFieldBeanList());
            FieldBean dimValFieldBean = ReportTransferConfigUtil.getFieldBean("pivotdimval", rowDataBean.getFieldBeanList());
            if (dimValFieldBean == null || dimFieldBean == null) {
                continue;
            }
            // Rows without an "anobj" id contribute no alias and are then skipped by the later
            // steps.
            Long anObjId = ReportTransferConfigUtil.getFieldId("anobj", rowDataBean.getFieldBeanList());
            if (anObjId == null) {
                continue;
            }
            Set<String> fieldAliasSet = anObjFieldAliasMap.getOrDefault(anObjId, Sets.newHashSetWithExpectedSize(16));
            fieldAliasSet.add((String) dimFieldBean.getFieldValue());
            anObjFieldAliasMap.putIfAbsent(anObjId, fieldAliasSet);
        }
        // The returned map goes from pivotdim alias to base data number and is used by
        // getBaseDataIdMap and setCustomValue.
        return ReportTransferConfigUtil.getFieldBaseDataNumberMap(anObjFieldAliasMap,entityTypeUtil);
    }




}
