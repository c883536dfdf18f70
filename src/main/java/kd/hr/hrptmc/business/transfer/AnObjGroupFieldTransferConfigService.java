/*
 * Moves the item conditions of analysis-object group entries between tenants by swapping local
 * base-data ids for business key values on export and swapping them back on import. On export,
 * specialFieldPackaging resolves each row's analysis-object field to a base data entity. It then
 * gathers the comma-separated ids held in each "group" entry's "itemcondition" field, fetches
 * their key values through SpecialFieldTransferConfigUtil and stores them as that field's custom
 * value. On import, validationConversionData reads those custom values and looks the keys up in
 * the current tenant. It writes the matching local ids back into the field value and records an
 * error for any key not found. The transfer service passed to the constructor is used by both
 * paths.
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
import kd.hr.hrptmc.common.constant.anobj.AnObjGroupFieldConstants;

/**
 * @Description 组字段的特殊处理类
 */
public class AnObjGroupFieldTransferConfigService implements AnObjGroupFieldConstants {
    private static final Log LOGGER = LogFactory.getLog(AnObjGroupFieldTransferConfigService.class);
    /**
     * Supplies the base data key value lookup on export, and builds error prompts and the final
     * result on import.
     */
    private final ITransferConfPostMicroService transferConfService;
    // 实体类型工具类
    private final MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();

    public AnObjGroupFieldTransferConfigService(ITransferConfPostMicroService transferConfService) {
        this.transferConfService = transferConfService;
    }

    /**
     * 字段特殊处理封装
     *
     * @param rowDataBeanList 行数据
     */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {
        // The field-to-entity map must come first. Both later steps skip rows whose
        // analysis-object field has no entry in it, so only base data and admin org fields get
        // packaged.
        Map<Long, String> fieldBaseDataNumberMap = getFieldBaseDataNumberMap(rowDataBeanList);
        // 根据字段对应的基础资料封装基础资料主键集合
        Map<String, List<Object>> baseDataIdMap = getBaseDataIdMap(fieldBaseDataNumberMap, rowDataBeanList);
        // 根据 实体和字段id集合查询数据的映射关系
        Map<String, Map<String, Object>> baseDataKeyValueMap = SpecialFieldTransferConfigUtil.getBaseDataKeyValueMap(new HashSet<>(fieldBaseDataNumberMap.values()), baseDataIdMap, transferConfService);
        // 设置自定义值
        setCustomValue(fieldBaseDataNumberMap, baseDataKeyValueMap, rowDataBeanList);

    }

    /**
     * 转化数据校验, 目标库获取实体与字段对应的映射关系，根据关键字确认是否存在
     *
     * @param rowDataBeanList 行数据
     */
    public HRMServiceResult validationConversionData(List<RowDataBean> rowDataBeanList) {
        // 封装基础资料、基础资料主键字段、 根据数据中心封装好的字段关联关系封装上传数据
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = getBaseDataKeyFieldValMap(rowDataBeanList);
        // 查询数据在当前租户库数据, 返回数据映射关系
        Map<String, Map<String, String>> queryDataResultMap = SpecialFieldTransferConfigUtil.queryDataResultMap(baseDataKeyFieldValMap);
        // 前置校验结果
        Map<Object, List<TransferFieldErrPromptBo>> errorMsg = Maps.newHashMapWithExpectedSize(16);
        // 分析对象组字段JSON格式封装校验
        validateJson(rowDataBeanList, queryDataResultMap, errorMsg);
        // 返回数据
        return transferConfService.buildReturnData(rowDataBeanList, errorMsg);
    }

    /**
     * 分析对象条件中原JSON格式封装校验
     * 将用于匹配的key字段值转换为本地数据主键ID封装到字段值
     *
     * @param rowDataBeanList    行数据
     * @param queryDataResultMap 资料字段匹配关键字读取租户库数据
     * @param errorMsg           校验错误信息
     */
    private void validateJson(List<RowDataBean> rowDataBeanList,
                              Map<String, Map<String, String>> queryDataResultMap,
                              Map<Object, List<TransferFieldErrPromptBo>> errorMsg) {
        // A row is handled only when it has an "anobjfield" field and a "group" entry list.
        // Entries whose itemcondition custom value is not a map, such as ones never packaged on
        // export, are passed over.
        for (RowDataBean rowDataBean : rowDataBeanList) {
            // 分析对象字段
            FieldBean anObjFieldBean = ReportTransferConfigUtil.getFieldBean("anobjfield", rowDataBean.getFieldBeanList());
            if (anObjFieldBean == null) {
                continue;
            }
            // 获取分录数据
            List<RowDataBean> entryRowDataBean = ReportTransferConfigUtil.getEntryRowDataBean("group", rowDataBean.getFieldBeanList());
            if (entryRowDataBean == null) {
                continue;
            }
            // 具体分录
            for (RowDataBean entryDataBean : entryRowDataBean) {
                FieldBean itemConditionFieldBean = ReportTransferConfigUtil.getFieldBean("itemcondition", entryDataBean.getFieldBeanList());
                if (itemConditionFieldBean == null || !(itemConditionFieldBean.getCustomValue() instanceof Map)) {
                    continue;
                }
                // The custom value is the map written by setCustomValue on export.
                // "baseDataNumber" names the entity, and "baseDataKeyValues" holds one key-field
                // map per exported id.
                Map<String, Object> customValueMap = (Map<String, Object>) itemConditionFieldBean.getCustomValue();
                String baseDataNumber = (String) customValueMap.get("baseDataNumber");
                List<Map<String, Object>> baseDataKeyValues = (List<Map<String, Object>>) customValueMap.get("baseDataKeyValues");

                // 当前实体及字段读取到的数据
                Map<String, String> keyValToIdMap = queryDataResultMap.get(baseDataNumber);
                // With no local data for the entity, none of the keys can match. One error is
                // recorded, and the break leaves this row's entry loop, so its remaining entries
                // are not checked.
                if (keyValToIdMap == null || keyValToIdMap.isEmpty()) {
                    SpecialFieldTransferConfigUtil.addErrorMsg("hrptmc_anobjgroupfield", rowDataBean, itemConditionFieldBean, errorMsg, transferConfService);
                    break;
                }
                List<String> transferIds = Lists.newArrayListWithCapacity(10);
                for (Map<String, Object> baseDataKeyValue : baseDataKeyValues) {
                    if (baseDataKeyValue == null) {
                        continue;
                    }
                    // 将基础资料关键字的值（多个）用英文符号“|”拼接起来
                    List<String> values = baseDataKeyValue.values().stream().map(Objects::toString).collect(Collectors.toList());
                    String key = String.join("|", values);
                    // 本地数据中获取的实体及对应关键字的值的映射关系
                    String id = keyValToIdMap.get(key);
                    // The first key with no local id records an error for the row and stops
                    // checking this entry's remaining keys.
                    if (HRStringUtils.isEmpty(id)) {
                        // 存在关键字读取不到数据的话就是校验失败
                        SpecialFieldTransferConfigUtil.addErrorMsg("hrptmc_anobjgroupfield", rowDataBean, itemConditionFieldBean, errorMsg, transferConfService);
                        break;
                    } else {
                        transferIds.add(id);
                    }
                }
                // 将校验成功数据进行设置,多个英文逗号分隔
                String idStr = String.join(",", transferIds);
                // The local ids replace the exported ones as one comma-joined string; for example,
                // ids "11" and "12" give "11,12".
                itemConditionFieldBean.setFieldValue(idStr);
            }
        }
    }


    /**
     * 数据中心的数据进行转换封装为 实体-关键字段-字段值集合
     *
     * @param rowDataBeanList 行数据
     * @return 实体-关键字段-字段值集合的映射
     */
    private Map<String, Map<String, Set<Object>>> getBaseDataKeyFieldValMap(List<RowDataBean> rowDataBeanList) {
        // 封装基础资料、基础资料主键字段、 根据数据中心封装好的字段关联关系封装上传数据
        Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap = Maps.newHashMapWithExpectedSize(16);
        // Walks the same rows and entries as validateJson, so every key that validateJson will
        // look up is gathered here first.
        for (RowDataBean rowDataBean : rowDataBeanList) {
            // 分析对象字段
            FieldBean anObjFieldBean = ReportTransferConfigUtil.getFieldBean("anobjfield", rowDataBean.getFieldBeanList());
            if (anObjFieldBean == null) {
                continue;
            }
            // 获取分录数据
            List<RowDataBean> entryRowDataBean = ReportTransferConfigUtil.getEntryRowDataBean("group", rowDataBean.getFieldBeanList());
            if (entryRowDataBean == null) {
                continue;
            }

            // 具体分录
            for (RowDataBean entryDataBean : entryRowDataBean) {
                FieldBean itemConditionFieldBean = ReportTransferConfigUtil.getFieldBean("itemcondition", entryDataBean.getFieldBeanList());
                if (itemConditionFieldBean == null || !(itemConditionFieldBean.getCustomValue() instanceof Map)) {
                    continue;
                }
                Map<String, Object> customValueMap = (Map<String, Object>) itemConditionFieldBean.getCustomValue();
                String baseDataNumber = (String) customValueMap.get("baseDataNumber");
                List<Map<String, Object>> baseDataKeyValues = (List<Map<String, Object>>) customValueMap.get("baseDataKeyValues");
                // getOrDefault together with the later putIfAbsent keeps one inner map per entity
                // across all rows. An existing map is filled in place, and a new one is stored
                // only on first use. LinkedHashMap keeps the key fields in first-seen order.
                Map<String, Set<Object>> keyFieldValMap = baseDataKeyFieldValMap.getOrDefault(baseDataNumber, new LinkedHashMap<>(16));

                for (Map<String, Object> baseDataKeyValue : baseDataKeyValues) {
                    if (baseDataKeyValue == null) {
                        continue;
                    }
                    // Values are grouped by key field name, and the set drops duplicates. For
                    // example, maps {number: A01}, {number: A02} and {number: A01} give number ->
                    // {A01, A02}.
                    baseDataKeyValue.forEach((key, val) -> {
                        Set<Object> values = keyFieldValMap.getOrDefault(key, new HashSet<>(16));
                        values.add(val);
                        keyFieldValMap.putIfAbsent(key, values);
                    });
                }

                baseDataKeyFieldValMap.putIfAbsent(baseDataNumber, keyFieldValMap);
            }
        }
        // The result maps entity number to key field name to every value of that field seen. It is
        // the input to queryDataResultMap.
        return baseDataKeyFieldValMap;
    }

    /**
     * 特殊处理设置
     *
     * @param fieldBaseDataNumberMap 库内实体和字段标识的映射关系
     * @param baseDataKeyValueMap    根据实体-字段-字段主键集合分组得到的对应的值的Map
     * @param rowDataBeanList 行数据
     */
    private void setCustomValue(Map<Long, String> fieldBaseDataNumberMap, Map<String, Map<String, Object>> baseDataKeyValueMap, List<RowDataBean> rowDataBeanList) {
        // Rows and entries are matched the same way as in getBaseDataIdMap, so each id collected
        // there is looked up here.
        for (RowDataBean rowDataBean : rowDataBeanList) {
            Long anObjFieldId = ReportTransferConfigUtil.getAnObjFieldId(rowDataBean.getFieldBeanList());
            if (anObjFieldId == null) {
                continue;
            }

            // 获取资料实体
            String baseDataNumber = fieldBaseDataNumberMap.get(anObjFieldId);
            if (baseDataNumber == null) {
                continue;
            }
            // 获取分录数据
            List<RowDataBean> entryRowDataBean = ReportTransferConfigUtil.getEntryRowDataBean("group", rowDataBean.getFieldBeanList());
            if (entryRowDataBean == null) {
                continue;
            }

            // 具体分录
            for (RowDataBean entryDataBean : entryRowDataBean) {
                FieldBean itemConditionFieldBean = ReportTransferConfigUtil.getFieldBean("itemcondition", entryDataBean.getFieldBeanList());
                if (itemConditionFieldBean == null) {
                    continue;
                }
                String itemCondition = (String) itemConditionFieldBean.getFieldValue();
                if (HRStringUtils.isNotEmpty(itemCondition)) {
                    // 获取关联数据
                    List<Map<String, Object>> baseDataKeyValues = Lists.newArrayListWithCapacity(10);
                    // Each id is combined with the entity number as "number|id" to read
                    // baseDataKeyValueMap; for example, entity N and id "101" give key "N|101".
                    // Ids with no entry are left out, so the list can be shorter than the id list,
                    // and can be empty.
                    List<String> ids = Arrays.stream(itemCondition.split(",")).collect(Collectors.toList());
                    for (String id : ids) {
                        String key = baseDataNumber + "|" + id;
                        Map<String, Object> valueMap = baseDataKeyValueMap.get(key);
                        if (valueMap != null) {
                            baseDataKeyValues.add(HRObjectUtils.clone(valueMap));
                        }
                    }
                    // The new custom value replaces anything set before, and it has the shape that
                    // validateJson and getBaseDataKeyFieldValMap read on import.
                    Map<String, Object> customValueMap = Maps.newHashMapWithExpectedSize(2);
                    customValueMap.put("baseDataNumber", baseDataNumber);
                    customValueMap.put("baseDataKeyValues", baseDataKeyValues);
                    itemConditionFieldBean.setCustomValue(customValueMap);
                }
            }
        }
    }

    /**
     * 封装基础资料和资料主键集合映射关系
     *
     * @param fieldBaseDataNumberMap 字段id和字段实体标识的映射关系
     * @param rowDataBeanList 行数据
     * @return 基础资料标识与主键集合的映射
     */
    private Map<String, List<Object>> getBaseDataIdMap(Map<Long, String> fieldBaseDataNumberMap, List<RowDataBean> rowDataBeanList) {
        Map<String, List<Object>> baseDataIdMap = Maps.newHashMapWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            Long anObjFieldId = ReportTransferConfigUtil.getAnObjFieldId(rowDataBean.getFieldBeanList());
            if (anObjFieldId == null) {
                continue;
            }

            // 获取资料实体
            String baseDataNumber = fieldBaseDataNumberMap.get(anObjFieldId);
            if (baseDataNumber == null) {
                continue;
            }

            // 获取分录数据
            List<RowDataBean> entryRowDataBean = ReportTransferConfigUtil.getEntryRowDataBean("group", rowDataBean.getFieldBeanList());
            if (entryRowDataBean == null) {
                continue;
            }

            // 具体分录
            for (RowDataBean entryDataBean : entryRowDataBean) {
                FieldBean itemConditionFieldBean = ReportTransferConfigUtil.getFieldBean("itemcondition", entryDataBean.getFieldBeanList());
                if (itemConditionFieldBean == null) {
                    continue;
                }

                String itemCondition = (String) itemConditionFieldBean.getFieldValue();
                if (HRStringUtils.isNotEmpty(itemCondition)) {
                    // 获取实体主键类型
                    MainEntityType entityIdType = entityTypeUtil.getMainEntityType(baseDataNumber);
                    // 实体id为长整形的需要转换下
                    String pkType = entityIdType.getPrimaryKey().getPropertyType() == String.class ? "string" : "long";
                    // 数据ID
                    List<Object> ids;
                    if (HRStringUtils.equals(pkType, "long")) {
                        ids = Arrays.stream(itemCondition.split(",")).map(Long::parseLong).collect(Collectors.toList());
                    } else {
                        ids = Arrays.stream(itemCondition.split(",")).collect(Collectors.toList());
                    }

                    // Uses the same accumulate-in-place pattern as getBaseDataKeyFieldValMap. Ids
                    // from every row and entry of one entity end up in one list, and duplicates
                    // are kept.
                    List<Object> allIds = baseDataIdMap.getOrDefault(baseDataNumber, Lists.newArrayListWithCapacity(10));
                    allIds.addAll(ids);
                    baseDataIdMap.putIfAbsent(baseDataNumber, allIds);
                }
            }
        }
        return baseDataIdMap;
    }


    /**
     * 查询分析对象字段id与其对应基础资料标识的映射关系
     *
     * @param rowDataBeanList 行数据
     * @return 字段id与基础资料标识的映射
     */
    private Map<Long, String> getFieldBaseDataNumberMap(List<RowDataBean> rowDataBeanList) {
        // Collected as a set, so a field used by several rows is queried only once.
        Set<Long> fieldIds = Sets.newHashSetWithExpectedSize(16);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            List<FieldBean> fieldBeanList = rowDataBean.getFieldBeanList();
            Long anObjFieldId = ReportTransferConfigUtil.getAnObjFieldId(fieldBeanList);
            if (anObjFieldId != null) {
                fieldIds.add(anObjFieldId);
            }
        }
        // 根据字段id和库内对应的映射关系查询出字段实体
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
        DynamicObjectCollection dys =
                // 根据字段id及基础资料、行政组织类型过滤
                helper.queryOriginalCollection("id, fieldalias, entitynumber", new QFilter[]{
                        new QFilter("id", "in", fieldIds),
                        new QFilter("complextype", "in", ImmutableSet.of(FieldComplexType.BASE_DATA.getValue(), FieldComplexType.ADMIN_ORG.getValue()))
                });
        // 声明字段实体映射
        Map<Long, String> fieldBaseDataNumberMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dy : dys) {
            String fieldAlias = dy.getString("fieldalias");
            String entityNumber = dy.getString("entitynumber");
            // The entity number comes from parsing the stored field alias against the analysis
            // object's entity number, not from anything in the row.
            String baseDataNum = AnalyseObjectUtil.parseFieldAliasGetBaseDataNum(entityNumber, fieldAlias, entityTypeUtil);
            fieldBaseDataNumberMap.put(dy.getLong("id"), baseDataNum);
        }
        return fieldBaseDataNumberMap;
    }


}
