/*
 * Moves work-report row and column layouts between environments by swapping base-data record ids
 * for portable key values and back again. On export, specialFieldPackaging gathers every base-data
 * id used in custom sorts, queries their key values, and stores them in each field's custom value.
 * On import, validationConversionData reads those key values back and looks up the matching local
 * ids. It then rewrites the custom sorts in the row and column JSON and records a prompt for each
 * field that cannot be matched. The transfer micro service is shared by both paths for queries,
 * error prompts and building the result.
 */
package kd.hr.hrptmc.business.transfer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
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
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * description: 工作表方案转配信息
 *
 */
public class WorkSheetTransferConfigService {

    private static final Log LOGGER = LogFactory.getLog(WorkSheetTransferConfigService.class);

    /**
     * 转配微服务引用
     */
    private final ITransferConfPostMicroService transferConfService;

    private final MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();

    /**
     * The service passed in is used for the export query, for adding error prompts and for
     * building the import result, so it must be non-null before either public method is called.
     */
    public WorkSheetTransferConfigService(ITransferConfPostMicroService transferConfService) {
        this.transferConfService = transferConfService;
    }

    /**
     * 特殊字段打包处理
     *
     * @param rowDataBeanList 主类数据
     */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {

        Set<String> baseDataNumbers = Sets.newHashSetWithExpectedSize(16);
        // 整理所有的基础资料数据ID
        Map<String, List<Object>> baseDataIdMap = getBaseDataIdMap(baseDataNumbers, rowDataBeanList);
        // 基础资料数据ID查询数据完成处理
        Map<String, Map<String, Object>> baseDataKeyValueMap =
                SpecialFieldTransferConfigUtil.getBaseDataKeyValueMap(baseDataNumbers, baseDataIdMap, transferConfService);
        // 将查询出来的数据列值设置到对应字段里
        setCustomValue(baseDataKeyValueMap, rowDataBeanList);
    }

    /**
     * 校验以及转化数据
     *
     * @param rowDataBeanList 主类数据
     * @return 返回结果
     */
    public HRMServiceResult validationConversionData(List<RowDataBean> rowDataBeanList) {

        // 整理基础资料数据主键对应字段的名称以及值
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = getBaseDataKeyFieldValMap(rowDataBeanList);
        // 查询基础资料数据的结果
        Map<String, Map<String, String>> queryDataResultMap = SpecialFieldTransferConfigUtil.queryDataResultMap(baseDataKeyFieldValMap);
        // 错误信息
        Map<Object, List<TransferFieldErrPromptBo>> errorMsg = Maps.newHashMapWithExpectedSize(16);
        // 校验原json并转化数据
        validateJson(rowDataBeanList, queryDataResultMap, errorMsg);
        return transferConfService.buildReturnData(rowDataBeanList, errorMsg);
    }

    /**
     * Per row, the row and column JSON are parsed, checked and serialized back into the same field
     * bean. The new ids only reach the JSON if the FieldInfo objects collected here are the ones
     * held inside rows and columns, because those lists are what get re-serialized.
     */
    private void validateJson(List<RowDataBean> rowDataBeanList, Map<String, Map<String, String>> queryDataResultMap,
                              Map<Object, List<TransferFieldErrPromptBo>> errorMsg) {

        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean rowFieldBean = ReportTransferConfigUtil.getFieldBean("row", rowDataBean.getFieldBeanList());
            FieldBean colFieldBean = ReportTransferConfigUtil.getFieldBean("column", rowDataBean.getFieldBeanList());
            List<FieldInfo> rowFieldInfos = Lists.newArrayListWithCapacity(10);
            if (rowFieldBean != null && HRStringUtils.isNotEmpty((String) rowFieldBean.getFieldValue())) {
                String rowFieldVal = (String) rowFieldBean.getFieldValue();
                List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(rowFieldVal, RowFieldInfo.class);
                for (RowFieldInfo rowFieldInfo : rows) {
                    // A row group whose merge type is "1" does not contribute its own group field,
                    // but its child fields are still collected below.
                    if (!HRStringUtils.equals(rowFieldInfo.getMergeType(), "1")) {
                        rowFieldInfos.add(rowFieldInfo.getGroupName());
                    }
                    ReportManageService.recursive(rowFieldInfo._getChildFields(), rowFieldInfos::add);
                }
                // 校验是否有错误
                validateFieldInfos(rowFieldInfos, rowDataBean, rowFieldBean, queryDataResultMap, errorMsg);
                // 回写转化后的数据
                rowFieldBean.setFieldValue(SerializationUtils.toJsonString(rows));
            }
            if (colFieldBean != null && HRStringUtils.isNotEmpty((String) colFieldBean.getFieldValue())) {
                String colFieldVal = (String) colFieldBean.getFieldValue();
                List<FieldInfo> columns = SerializationUtils.fromJsonStringToList(colFieldVal, FieldInfo.class);
                validateFieldInfos(columns, rowDataBean, colFieldBean, queryDataResultMap, errorMsg);
                // 回写转化后的数据
                colFieldBean.setFieldValue(SerializationUtils.toJsonString(columns));
            }
        }
    }

    /**
     * 校验字段是否有错误
     *
     * @param fieldInfos        字段范围
     * @param rowDataBean       行数据
     * @param fieldBean         字段数据
     * @param queryDataResultMap 查询结果数据
     * @param errorMsg           错误信息
     */
    private void validateFieldInfos(List<FieldInfo> fieldInfos, RowDataBean rowDataBean, FieldBean fieldBean, 
                                    Map<String, Map<String, String>> queryDataResultMap, Map<Object, List<TransferFieldErrPromptBo>> errorMsg) {

        for (FieldInfo fieldInfo : fieldInfos) {
            CustomSortInfo customSort = fieldInfo.getCustomSort();
            if (customSort == null || !HRStringUtils.equals("basedata", customSort.getFieldType()) 
                    || !(fieldBean.getCustomValue() instanceof Map)) {
                continue;
            }
            Map<String, List<Map<String, Object>>> customValueMap = (Map) fieldBean.getCustomValue();
            List<Map<String, Object>> baseDataKeyValues = customValueMap.get(fieldInfo.getRowFieldId());
            Map<String, String> keyValToIdMap = queryDataResultMap.get(customSort.getEntityNumber());
            // No query result for this entity number means none of its values can resolve, so one
            // prompt is added and the remaining fields of this bean are not checked.
            if (keyValToIdMap == null || keyValToIdMap.isEmpty()) {
                SpecialFieldTransferConfigUtil.addErrorMsg("hrptmc_workreport", rowDataBean, fieldBean, errorMsg, this.transferConfService);
                break;
            }
            List<String> transferIds = Lists.newArrayListWithCapacity(10);
            // 从原基础资料字段主键值的map中匹配
            for (Map<String, Object> baseDataKeyValue : baseDataKeyValues) {
                if (baseDataKeyValue == null) {
                    continue;
                }
                // The lookup key is the record's key values joined by "|" in the map's iteration
                // order, e.g. {number=A01, name=X} gives "A01|X". It must match the key form that
                // queryDataResultMap produces.
                List<String> values = baseDataKeyValue.values().stream().map(Objects::toString).collect(Collectors.toList());
                String key = String.join("|", values);
                String id = keyValToIdMap.get(key);
                if (HRStringUtils.isEmpty(id)) {
                    // On the first unmatched record the inner loop stops. The ids matched before
                    // it are still written to the sort below.
                    SpecialFieldTransferConfigUtil.addErrorMsg("hrptmc_workreport", rowDataBean, fieldBean, errorMsg, this.transferConfService);
                    // 没有匹配上时证明有问题，直接退出不必进行后续了
                    break;
                }
                transferIds.add(id);
            }
            customSort.setValue(transferIds);
        }
    }


    /**
     * 从字段中获取基础资料数据的主键以及字段名称和值
     *
     * @param rowDataBeanList 主表数据
     * @return 基础资料编码对应的主键字段名称及值
     */
    private Map<String, Map<String, Set<Object>>> getBaseDataKeyFieldValMap(List<RowDataBean> rowDataBeanList) {

        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean rowFieldBean = ReportTransferConfigUtil.getFieldBean("row", rowDataBean.getFieldBeanList());
            FieldBean colFieldBean = ReportTransferConfigUtil.getFieldBean("column", rowDataBean.getFieldBeanList());
            List<FieldInfo> fieldInfos = getFieldInfos(rowDataBean);
            for (FieldInfo fieldInfo : fieldInfos) {
                // Each field from both lists is looked up in both the row and the column bean's
                // custom value, because the field id alone decides which stored entry applies. A
                // bean without that id adds nothing.
                getBaseDataKeyFieldValMapForFieldInfo(rowFieldBean, fieldInfo, baseDataKeyFieldValMap);
                getBaseDataKeyFieldValMapForFieldInfo(colFieldBean, fieldInfo, baseDataKeyFieldValMap);
            }
        }
        return baseDataKeyFieldValMap;
    }

    /**
     * 收集单个字段的基础资料主键字段名称及值
     *
     * @param fieldBean 字段数据
     * @param fieldInfo 字段信息
     * @param baseDataKeyFieldValMap 收集结果
     */
    private void getBaseDataKeyFieldValMapForFieldInfo(FieldBean fieldBean, FieldInfo fieldInfo,
                                                       Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap) {

        CustomSortInfo customSort = fieldInfo.getCustomSort();
        if (customSort == null || !HRStringUtils.equals("basedata", customSort.getFieldType())) {
            return;
        }
        if (fieldBean == null || !(fieldBean.getCustomValue() instanceof Map)) {
            return;
        }
        Map<String, List<Map<String, Object>>> customValueMap = (Map) fieldBean.getCustomValue();
        List<Map<String, Object>> baseDataKeyValues = customValueMap.get(fieldInfo.getRowFieldId());
        if (baseDataKeyValues == null) {
            return;
        }
        // getOrDefault plus putIfAbsent means a new map is stored only the first time an entity
        // number is seen. Later calls get the stored map back and add to it in place.
        Map<String, Set<Object>> keyFieldValMap = baseDataKeyFieldValMap.getOrDefault(customSort.getEntityNumber(), 
                new LinkedHashMap<>(16));
        for (Map<String, Object> baseDataKeyValue : baseDataKeyValues) {
            if (baseDataKeyValue == null) {
                continue;
            }
            baseDataKeyValue.forEach((key, val) -> {
                // Same pattern one level down: the value set for a key field name is created once
                // and then reused.
                Set<Object> values = keyFieldValMap.getOrDefault(key, new HashSet<>(16));
                values.add(val);
                keyFieldValMap.putIfAbsent(key, values);
            });
        }
        baseDataKeyFieldValMap.putIfAbsent(customSort.getEntityNumber(), keyFieldValMap);
    }

    /**
     * 将查询出来的数据列值设置到对应字段里
     * 
     * @param baseDataKeyValueMap 基础资料的值
     * @param rowDataBeanList 主类型数据
     */
    private void setCustomValue(Map<String, Map<String, Object>> baseDataKeyValueMap, List<RowDataBean> rowDataBeanList) {
        
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean rowFieldBean = ReportTransferConfigUtil.getFieldBean("row", rowDataBean.getFieldBeanList());
            FieldBean colFieldBean = ReportTransferConfigUtil.getFieldBean("column", rowDataBean.getFieldBeanList());
            List<FieldInfo> rowFieldInfos = Lists.newArrayListWithCapacity(10);
            if (rowFieldBean != null && HRStringUtils.isNotEmpty((String) rowFieldBean.getFieldValue())) {
                String rowFieldVal = (String) rowFieldBean.getFieldValue();
                List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(rowFieldVal, RowFieldInfo.class);
                for (RowFieldInfo rowFieldInfo : rows) {
                    if (!HRStringUtils.equals(rowFieldInfo.getMergeType(), "1")) {
                        rowFieldInfos.add(rowFieldInfo.getGroupName());
                    }
                    ReportManageService.recursive(rowFieldInfo._getChildFields(), rowFieldInfos::add);
                }
            }
            List<FieldInfo> colFieldInfos = Lists.newArrayListWithCapacity(10);
            if (colFieldBean != null && HRStringUtils.isNotEmpty((String) colFieldBean.getFieldValue())) {
                String colFieldVal = (String) colFieldBean.getFieldValue();
                List<FieldInfo> columns = SerializationUtils.fromJsonStringToList(colFieldVal, FieldInfo.class);
                colFieldInfos.addAll(columns);
            }
            setCustomValueToField(rowFieldInfos, baseDataKeyValueMap, rowFieldBean);
            setCustomValueToField(colFieldInfos, baseDataKeyValueMap, colFieldBean);
        }
    }

    /**
     * Builds a map from row field id to a list of key-value maps, one per id in the sort that has
     * a query result. Ids without a result are dropped silently.
     */
    private void setCustomValueToField(List<FieldInfo> fieldInfos, Map<String, Map<String, Object>> baseDataKeyValueMap,
                                       FieldBean fieldBean) {
        Map<String, List<Map<String, Object>>> customValueMap = Maps.newHashMapWithExpectedSize(10);
        for (FieldInfo fieldInfo : fieldInfos) {
            CustomSortInfo customSort = fieldInfo.getCustomSort();
            if (customSort != null && HRStringUtils.equals("basedata", customSort.getFieldType())) {
                List<Map<String, Object>> baseDataKeyValues = Lists.newArrayListWithCapacity(10);
                String baseDataNumber = customSort.getEntityNumber();
                for (String id : customSort.getValue()) {
                    // The query result is keyed by entity number and id, e.g. entity "bd_x" with
                    // id "123" gives "bd_x|123".
                    String key = baseDataNumber + "|" + id;
                    Map<String, Object> valueMap = baseDataKeyValueMap.get(key);
                    if (valueMap != null) {
                        // Each bean gets its own copy of the value map, so the same record used in
                        // several fields or rows does not share one map instance.
                        baseDataKeyValues.add(HRObjectUtils.clone(valueMap));
                    }
                }
                // A base-data sort whose ids all missed still gets an empty list under its field
                // id.
                customValueMap.put(fieldInfo.getRowFieldId(), baseDataKeyValues);
            }
        }
        // The bean's custom value is only replaced when at least one base-data sort was found.
        // Otherwise any earlier value stays.
        if (fieldBean != null && !customValueMap.isEmpty()) {
            fieldBean.setCustomValue(customValueMap);
        }
    }


    /**
     * 获取基础资料的ID，并存到集合、Map中等待使用
     *
     * @param baseDataNumbers 基础资料number集合
     * @param rowDataBeanList 主类型字段数据
     * @return 基础资料ID
     */
    private Map<String, List<Object>> getBaseDataIdMap(Set<String> baseDataNumbers, List<RowDataBean> rowDataBeanList) {
        Map<String, List<Object>> baseDataIdMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            List<FieldInfo> fieldInfos = getFieldInfos(rowDataBean);
            for (FieldInfo fieldInfo : fieldInfos) {
                CustomSortInfo customSort = fieldInfo.getCustomSort();
                if (customSort != null && HRStringUtils.equals("basedata", customSort.getFieldType())) {
                    String baseDataNum = customSort.getEntityNumber();
                    baseDataNumbers.add(baseDataNum);
                    List<Object> ids;
                    // With value type "long" the stored string ids are parsed to Long, so a
                    // non-numeric id throws NumberFormatException. Other types keep the strings as
                    // they are.
                    if (HRStringUtils.equals(customSort.getValueType(), "long")) {
                        ids = customSort.getValue().stream().map(Long::parseLong).collect(Collectors.toList());
                    } else {
                        ids = new ArrayList<Object>(customSort.getValue());
                    }
                    // Ids are appended to one list per entity number and are not deduplicated; the
                    // first list created is kept and grown by later fields.
                    List<Object> allIds = baseDataIdMap.getOrDefault(baseDataNum, Lists.newArrayListWithCapacity(10));
                    allIds.addAll(ids);
                    baseDataIdMap.putIfAbsent(baseDataNum, allIds);
                }
            }
        }
        return baseDataIdMap;
    }

    /**
     * Flattens a row's layout into one list of fields: row group fields (except merge type "1"
     * groups), all nested child fields, then the top-level column fields. An empty list results
     * when both beans are missing or hold empty JSON.
     */
    private List<FieldInfo> getFieldInfos(RowDataBean rowDataBean) {

        FieldBean rowFieldBean = ReportTransferConfigUtil.getFieldBean("row", rowDataBean.getFieldBeanList());
        FieldBean colFieldBean = ReportTransferConfigUtil.getFieldBean("column", rowDataBean.getFieldBeanList());
        List<FieldInfo> fieldInfos = Lists.newArrayListWithCapacity(10);
        if (rowFieldBean != null && HRStringUtils.isNotEmpty((String) rowFieldBean.getFieldValue())) {
            String rowFieldVal = (String) rowFieldBean.getFieldValue();
            List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(rowFieldVal, RowFieldInfo.class);
            for (RowFieldInfo rowFieldInfo : rows) {
                if (!HRStringUtils.equals(rowFieldInfo.getMergeType(), "1")) {
                    fieldInfos.add(rowFieldInfo.getGroupName());
                }
                ReportManageService.recursive(rowFieldInfo._getChildFields(), fieldInfos::add);
            }
        }
        if (colFieldBean != null && HRStringUtils.isNotEmpty((String) colFieldBean.getFieldValue())) {
            String colFieldVal = (String) colFieldBean.getFieldValue();
            List<FieldInfo> columns = SerializationUtils.fromJsonStringToList(colFieldVal, FieldInfo.class);
            fieldInfos.addAll(columns);
        }
        return fieldInfos;
    }
}
