/*
 * Converts base-data references in report sort configuration rows between a stored ID and a set of
 * key field values, in both directions. Only rows with entitynumber, fieldtype and valuetype
 * fields, and whose fieldtype is "basedata", take part. Their entryentity entries hold the ID in a
 * field named "long" or "string", chosen by valuetype. specialFieldPackaging gathers those IDs per
 * entity number, fetches each record's key-value map and attaches it to the ID field as a custom
 * value. validationConversionData reads the same custom values, looks up the IDs they match now,
 * writes them back as field values and reports rows it could not resolve; both methods change the
 * given beans in place.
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

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.init.ITransferConfPostMicroService;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.business.service.transfer.SpecialFieldTransferConfigUtil;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Holds no per-call state: besides the logger, its only field is the injected transfer service.
 */
public class RptSortTransferConfigService {

    private static final Log LOGGER = LogFactory.getLog(RptSortTransferConfigService.class);

    /**
     * 配置转换基础服务。
     */
    private final ITransferConfPostMicroService transferConfService;

    public RptSortTransferConfigService(ITransferConfPostMicroService transferConfService) {
        this.transferConfService = transferConfService;
    }

    /**
     * 特殊字段包装
     *
     * @param rowDataBeanList 行数据
     */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {
        // 基础资料编码集合
        Set<String> baseDataNumbers = Sets.newHashSetWithExpectedSize(16);
        // 收集分录基础资料ID
        Map<String, List<Object>> baseDataIdMap = getBaseDataIdMap(baseDataNumbers, rowDataBeanList);
        // 基础资料key-value值
        Map<String, Map<String, Object>> baseDataKeyValueMap =
                SpecialFieldTransferConfigUtil.getBaseDataKeyValueMap(baseDataNumbers, baseDataIdMap, transferConfService);
        // 设置基础资料行自定义值
        setCustomValue(baseDataKeyValueMap, rowDataBeanList);
    }

    /**
     * 校验并转换特殊报表字段数据
     *
     * @param entityNumber    实体编码
     * @param rowDataBeanList 行数据
     * @return 转换结果
     */
    public HRMServiceResult validationConversionData(String entityNumber, List<RowDataBean> rowDataBeanList) {

        // 基础资料关键字段值
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = getBaseDataKeyFieldValMap(rowDataBeanList);
        // 查询数据
        Map<String, Map<String, String>> queryDataResultMap =
                SpecialFieldTransferConfigUtil.queryDataResultMap(baseDataKeyFieldValMap);
        // 校验报错信息
        Map<Object, List<TransferFieldErrPromptBo>> errorMsg = Maps.newHashMapWithExpectedSize(16);

        // 组装新ID到行数据
        validateJson(entityNumber, rowDataBeanList, queryDataResultMap, errorMsg);

        // buildReturnData gets the same list that validateJson changed in place, together with
        // whatever errors it collected.
        return this.transferConfService.buildReturnData(rowDataBeanList, errorMsg);
    }

    /**
     * Resolves each entry's key-value custom value to an ID by joining the values with "|" and
     * looking the result up in queryDataResultMap under the row's entity number. A found ID
     * replaces the field value, parsed to long when valuetype is "long". A missing map or key adds
     * an error through addErrorMsg and ends work on that row, so its later entries keep their old
     * values.
     */
    private void validateJson(String entityNumber, List<RowDataBean> rowDataBeanList,
                              Map<String, Map<String, String>> queryDataResultMap,
                              Map<Object, List<TransferFieldErrPromptBo>> errorMsg) {
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean entityNumberFieldBean =
                    ReportTransferConfigUtil.getFieldBean("entitynumber", rowDataBean.getFieldBeanList());
            FieldBean fieldTypeFieldBean = ReportTransferConfigUtil.getFieldBean("fieldtype", rowDataBean.getFieldBeanList());
            FieldBean valueTypeFieldBean = ReportTransferConfigUtil.getFieldBean("valuetype", rowDataBean.getFieldBeanList());
            // Rows missing any of the three descriptor fields are not base-data references and are
            // left unchanged.
            if (entityNumberFieldBean == null || fieldTypeFieldBean == null || valueTypeFieldBean == null) {
                continue;
            }
            String fieldType = (String) fieldTypeFieldBean.getFieldValue();
            // Only the exact, case-sensitive fieldtype "basedata" is converted.
            if (!fieldType.equals("basedata")) {
                continue;
            }
            String baseDataNumber = (String) entityNumberFieldBean.getFieldValue();
            String valueType = (String) valueTypeFieldBean.getFieldValue();
            List<RowDataBean> entryRowDataBean =
                    ReportTransferConfigUtil.getEntryRowDataBean("entryentity", rowDataBean.getFieldBeanList());
            if (entryRowDataBean == null) {
                continue;
            }
            for (RowDataBean entryDataBean : entryRowDataBean) {
                FieldBean idFieldBean;
                // valuetype decides which entry field holds the ID: "long" selects the field named
                // "long", and any other value selects the one named "string".
                if (valueType.equals("long")) {
                    idFieldBean = ReportTransferConfigUtil.getFieldBean("long", entryDataBean.getFieldBeanList());
                } else {
                    idFieldBean = ReportTransferConfigUtil.getFieldBean("string", entryDataBean.getFieldBeanList());
                }
                // Entries that have no Map as custom value, for example ones that were never
                // packaged, are skipped without an error.
                if (idFieldBean == null || !(idFieldBean.getCustomValue() instanceof Map)) {
                    continue;
                }
                // 转换数据
                Map<String, String> keyValToIdMap = queryDataResultMap.get(baseDataNumber);
                // No result for this entity number means no entry of the row can resolve, so one
                // error is added and the loop stops for this row.
                if (keyValToIdMap == null || keyValToIdMap.isEmpty()) {
                    // 添加无效ID报错原因
                    SpecialFieldTransferConfigUtil
                            .addErrorMsg(entityNumber, rowDataBean, idFieldBean, errorMsg, transferConfService);
                    break;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> baseDataKeyValue = (Map<String, Object>) idFieldBean.getCustomValue();
                // The lookup key is the custom-value values in the map's iteration order, each
                // turned into a string and joined with "|". For example, {number=A01, name=Sales}
                // gives "A01|Sales". It must equal a key of keyValToIdMap exactly, so both order
                // and separator matter, and a null value becomes "null".
                List<String> values = baseDataKeyValue.values().stream().map(Objects::toString)
                        .collect(Collectors.toList());
                String key = String.join("|", values);
                String id = keyValToIdMap.get(key);
                // An empty or absent ID means the key values matched nothing; as above, one error
                // is recorded and the remaining entries of the row are not visited.
                if (HRStringUtils.isEmpty(id)) {
                    // 添加无效ID报错原因
                    SpecialFieldTransferConfigUtil
                            .addErrorMsg(entityNumber, rowDataBean, idFieldBean, errorMsg, transferConfService);
                    break;
                }
                // Long.parseLong throws NumberFormatException if the found ID is not a decimal
                // number, which ends the whole call.
                if (valueType.equals("long")) {
                    idFieldBean.setFieldValue(Long.parseLong(id));
                } else {
                    idFieldBean.setFieldValue(id);
                }
            }
        }
    }

    /**
     * Builds, per entity number, the distinct values seen for each key field across all entries'
     * custom-value maps. Rows that share an entity number merge into one inner map. For example,
     * entries {number=A, name=X} and {number=B, name=X} give {number=[A, B], name=[X]}.
     */
    private Map<String, Map<String, Set<Object>>> getBaseDataKeyFieldValMap(List<RowDataBean> rowDataBeanList) {
        // 基础编码-key-val
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean entityNumberFieldBean =
                    ReportTransferConfigUtil.getFieldBean("entitynumber", rowDataBean.getFieldBeanList());
            FieldBean fieldTypeFieldBean = ReportTransferConfigUtil.getFieldBean("fieldtype", rowDataBean.getFieldBeanList());
            FieldBean valueTypeFieldBean = ReportTransferConfigUtil.getFieldBean("valuetype", rowDataBean.getFieldBeanList());
            if (entityNumberFieldBean == null || fieldTypeFieldBean == null || valueTypeFieldBean == null) {
                continue;
            }
            String fieldType = (String) fieldTypeFieldBean.getFieldValue();
            if (!fieldType.equals("basedata")) {
                continue;
            }
            String entityNumber = (String) entityNumberFieldBean.getFieldValue();
            String valueType = (String) valueTypeFieldBean.getFieldValue();
            List<RowDataBean> entryRowDataBean =
                    ReportTransferConfigUtil.getEntryRowDataBean("entryentity", rowDataBean.getFieldBeanList());
            if (entryRowDataBean == null) {
                continue;
            }
            // When the entity was already seen, getOrDefault returns its existing inner map, so
            // this row's values go into it. Otherwise a new LinkedHashMap keeps the key fields in
            // first-seen order, and putIfAbsent stores it at the end of the row.
            Map<String, Set<Object>> keyFieldValMap = baseDataKeyFieldValMap.getOrDefault(entityNumber,
                    new LinkedHashMap<>(16));
            for (RowDataBean entryDataBean : entryRowDataBean) {
                FieldBean idFieldBean;
                if (valueType.equals("long")) {
                    idFieldBean = ReportTransferConfigUtil.getFieldBean("long", entryDataBean.getFieldBeanList());
                } else {
                    idFieldBean = ReportTransferConfigUtil.getFieldBean("string", entryDataBean.getFieldBeanList());
                }
                if (idFieldBean == null || !(idFieldBean.getCustomValue() instanceof Map)) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> baseDataKeyValue = (Map<String, Object>) idFieldBean.getCustomValue();
                // The same pattern applies per key field: each value goes into the existing set or
                // into a new one that putIfAbsent then stores, and the HashSet drops repeated
                // values.
                baseDataKeyValue.forEach((key, val) -> {
                    Set<Object> values = keyFieldValMap.getOrDefault(key, new HashSet<>(16));
                    values.add(val);
                    keyFieldValMap.putIfAbsent(key, values);
                });
            }
            // The inner map is stored even when no entry added to it, so an entity whose entries
            // all lack a Map custom value maps to an empty map.
            baseDataKeyFieldValMap.putIfAbsent(entityNumber, keyFieldValMap);
        }
        return baseDataKeyFieldValMap;
    }

    /**
     * @param baseDataKeyValueMap {@link Map<String, Map<String, Object>>} 基础编码-key-value映射
     * @param rowDataBeanList     {@link  List<RowDataBean>} 行数据集合
     */
    private void setCustomValue(Map<String, Map<String, Object>> baseDataKeyValueMap, List<RowDataBean> rowDataBeanList) {
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean entityNumberFieldBean =
                    ReportTransferConfigUtil.getFieldBean("entitynumber", rowDataBean.getFieldBeanList());
            FieldBean fieldTypeFieldBean = ReportTransferConfigUtil.getFieldBean("fieldtype", rowDataBean.getFieldBeanList());
            FieldBean valueTypeFieldBean = ReportTransferConfigUtil.getFieldBean("valuetype", rowDataBean.getFieldBeanList());
            if (entityNumberFieldBean == null || fieldTypeFieldBean == null || valueTypeFieldBean == null) {
                continue;
            }
            String fieldType = (String) fieldTypeFieldBean.getFieldValue();
            if (!fieldType.equals("basedata")) {
                continue;
            }
            String entityNumber = (String) entityNumberFieldBean.getFieldValue();
            String valueType = (String) valueTypeFieldBean.getFieldValue();
            List<RowDataBean> entryRowDataBean =
                    ReportTransferConfigUtil.getEntryRowDataBean("entryentity", rowDataBean.getFieldBeanList());
            if (entryRowDataBean == null) {
                continue;
            }
            for (RowDataBean entryDataBean : entryRowDataBean) {
                FieldBean idFieldBean;
                if (valueType.equals("long")) {
                    idFieldBean = ReportTransferConfigUtil.getFieldBean("long", entryDataBean.getFieldBeanList());
                } else {
                    idFieldBean = ReportTransferConfigUtil.getFieldBean("string", entryDataBean.getFieldBeanList());
                }
                if (idFieldBean == null) {
                    continue;
                }
                Object id = idFieldBean.getFieldValue();
                String key = entityNumber + "|" + id;
                Map<String, Object> valueMap = baseDataKeyValueMap.get(key);
                if (valueMap != null) {
                    Map<String, Object> cloneMap = HRObjectUtils.clone(valueMap);
                    idFieldBean.setCustomValue(cloneMap);
                }
            }
        }
    }

    /**
     * 查询导入数据中的基础资料ID
     *
     * @param baseDataNumbers 基础编码集合
     * @param rowDataBeanList 行数据
     * @return 基础编码-ID集合映射
     */
    private Map<String, List<Object>> getBaseDataIdMap(Set<String> baseDataNumbers, List<RowDataBean> rowDataBeanList) {
        Map<String, List<Object>> baseDataIdMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean entityNumberFieldBean =
                    ReportTransferConfigUtil.getFieldBean("entitynumber", rowDataBean.getFieldBeanList());
            FieldBean fieldTypeFieldBean = ReportTransferConfigUtil.getFieldBean("fieldtype", rowDataBean.getFieldBeanList());
            FieldBean valueTypeFieldBean = ReportTransferConfigUtil.getFieldBean("valuetype", rowDataBean.getFieldBeanList());
            if (entityNumberFieldBean == null || fieldTypeFieldBean == null || valueTypeFieldBean == null) {
                continue;
            }
            String fieldType = (String) fieldTypeFieldBean.getFieldValue();
            if (!fieldType.equals("basedata")) {
                continue;
            }
            String entityNumber = (String) entityNumberFieldBean.getFieldValue();
            baseDataNumbers.add(entityNumber);
            String valueType = (String) valueTypeFieldBean.getFieldValue();
            List<RowDataBean> entryRowDataBean =
                    ReportTransferConfigUtil.getEntryRowDataBean("entryentity", rowDataBean.getFieldBeanList());
            if (entryRowDataBean == null) {
                continue;
            }
            List<Object> ids = Lists.newArrayListWithCapacity(10);
            for (RowDataBean entryDataBean : entryRowDataBean) {
                if (valueType.equals("long")) {
                    FieldBean longIdFieldBean =
                            ReportTransferConfigUtil.getFieldBean("long", entryDataBean.getFieldBeanList());
                    if (longIdFieldBean != null) {
                        ids.add(longIdFieldBean.getFieldValue());
                    }
                } else {
                    FieldBean stringIdFieldBean =
                            ReportTransferConfigUtil.getFieldBean("string", entryDataBean.getFieldBeanList());
                    if (stringIdFieldBean != null) {
                        ids.add(stringIdFieldBean.getFieldValue());
                    }
                }
            }
            // Appends to the list already held for this entity number, or to a new one that
            // putIfAbsent then stores. For example, two bd_dept rows with IDs [1] and [2, 1] give
            // [1, 2, 1].
            List<Object> allIds = baseDataIdMap.getOrDefault(entityNumber,
                    Lists.newArrayListWithCapacity(10));
            allIds.addAll(ids);
            baseDataIdMap.putIfAbsent(entityNumber, allIds);
        }
        return baseDataIdMap;
    }


}
