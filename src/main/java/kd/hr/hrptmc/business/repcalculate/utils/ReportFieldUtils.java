/*
 * Static helpers that turn report design fields into the metadata and query descriptors used when
 * a report is calculated. Property lookups resolve a dotted field path against entity metadata,
 * following base-data references along the way. Index fields are mapped to an aggregate function
 * and a derived alias, and dimension or index fields are converted into HRComplexObjFieldInfo
 * objects for grouping. addBaseDataIdField extends a caller-owned field list, alias set and index
 * map together, so the same three objects must be passed in across repeated calls.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

public class ReportFieldUtils {

    /**
     * 取属性名称的最底层属性
     */
    public static DynamicProperty getFieldDynamicProperty(String entityNumber, String fieldAlias) {
        // Resolution is recursive: each pass strips the first path segment and either stops or
        // recurses on the remainder, and a path without a dot is the base case.
        int firstDotIndex = fieldAlias.indexOf(".");
        // 没有点号, 直接返回
        if (firstDotIndex == -1) {
            return getProperty(entityNumber, fieldAlias);
        }

        // entityNumber出现在字段中, 先截取掉
        // Applied only when the alias starts with the entity number and a dot; otherwise the
        // alias is used as given.
        if (fieldAlias.startsWith(entityNumber + ".")) {
            fieldAlias = fieldAlias.substring(entityNumber.length() + 1);
        }

        // 有下级属性
        int secondDotIndex = fieldAlias.indexOf(".");
        if (secondDotIndex != -1) {
            // Looks up the first segment on the current entity, e.g. entity x and alias org.number
            // read the org property of x and leave number as the remainder.
            DynamicProperty fieldDynamicProperty = getProperty(entityNumber, fieldAlias.substring(0, secondDotIndex));
            // 去除第一个级别名称
            fieldAlias = fieldAlias.substring(secondDotIndex + 1);
            // 基础资料, 需要取基础资料的主键
            if (fieldDynamicProperty instanceof BasedataProp) {
                // 基础资料编码
                entityNumber = ((BasedataProp) fieldDynamicProperty).getBaseEntityId();
                // 必须不能再有点号了
                int thirdDotIndex = fieldAlias.indexOf(".");
                // For base data, the id, number and name of the referenced entity are answered by
                // the base-data property itself, so org.number returns the org property, not a
                // property of the referenced entity.
                if (thirdDotIndex == -1 && ("id".equals(fieldAlias)
                    || "number".equals(fieldAlias)
                    || "name".equals(fieldAlias))) {
                    return fieldDynamicProperty;
                }
            }
        }
        // Any other remainder is resolved again, against the referenced base-data entity when the
        // first segment was base data and against the same entity otherwise; deeper paths recurse
        // once per dot.
        return getFieldDynamicProperty(entityNumber, fieldAlias);
    }

    /**
     * @param entityNum 取实体的字段
     */
    public static DynamicProperty getProperty(String entityNum, String fieldName) {
        MainEntityType dataEntityType =
            MetadataServiceHelper.getDataEntityType(entityNum);
        // Reads the full field map of the entity's metadata; the cast assumes every stored
        // property is a DynamicProperty.
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        return (DynamicProperty) allFields.get(fieldName);
    }

    /**
     * 获取指标字段的聚合计算方式
     * 
     * @param field 报表字段
     * @return 聚合计算方式
     */
    public static String getIndexCalcFunction(ReportField field) {
        // Stays null for dimension fields and for aggregate fields not flagged as index fields, so
        // callers must treat null as no aggregation.
        String calcFunction = null;
        if (field instanceof EntityPrimitiveIndexField) {
            EntityPrimitiveIndexField primitiveIndexField = (EntityPrimitiveIndexField) field;
            calcFunction = primitiveIndexField.getCalcFunction();
        } else if (field instanceof AggregateIndexField) {
            AggregateIndexField aggregateIndexField = (AggregateIndexField) field;
            if (aggregateIndexField.isIndexField()) {
                calcFunction = aggregateIndexField.getCalcFunction();
            }
        } else if (field instanceof PresetIndexField) {
            // Preset index fields carry no function of their own and are always averaged.
            calcFunction = "avg";
        }

        return calcFunction;
    }

    /**
     * 生成汇总指标的字段别名
     * @param fieldAlias 指标字段的别名
     * @param calFunction 指标字段的计算方式
     * @return 汇总指标的字段别名
     */
    public static String genGroupByCalFieldAlias(String fieldAlias, String calFunction) {
        // Joins alias and function with a fixed separator character, e.g. salary and sum give
        // salary, the separator, then sum, so the same index summed and averaged gets two distinct
        // aliases.
        return fieldAlias + "\u03b1" + calFunction;
    }

    public static HRComplexObjFieldInfo entityField2ComplexField(EntityPropField field) {
        // The property's full path is the source and the report alias is the output name; time
        // zone info is copied only for entity fields.
        HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(field.getPropFullPath(), "1", field.getFieldAlias());
        fieldInfo.setDataType(DataTypeEnum.of(field.getFieldType()));
        fieldInfo.setDependField(field.isDependField());
        fieldInfo.setTimeZoneInfo(field.getTimeZoneInfo());
        return fieldInfo;
    }

    public static HRComplexObjFieldInfo aggregateIndexField2ComplexField(AggregateIndexField field) {
        // The source here is the calculation formula, and the referenced alias set lets the query
        // layer resolve the fields the formula depends on.
        HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(field.getCalcFormulaInfo(), "3", field.getFieldAlias());
        fieldInfo.setDataType(DataTypeEnum.of(field.getFieldType()));
        fieldInfo.setRefFieldAliasSet(field.getDependentFieldSet());
        fieldInfo.setDependField(field.isDependField());
        return fieldInfo;
    }

    public static HRComplexObjFieldInfo presetIndexField2ComplexField(PresetIndexField field) {
        // The alias doubles as the source, and the data type is fixed to BIGDECIMAL whatever the
        // field's own type.
        HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(field.getFieldAlias(),
            "4", field.getFieldAlias());
        fieldInfo.setDataType(DataTypeEnum.BIGDECIMAL);
        fieldInfo.setDependField(field.isDependField());
        return fieldInfo;
    }

    /**
     * 返回复杂查询分组字段
     * @param groupFieldList 分组字段列表
     * @return 分组字段列表
     */
    public static List<HRComplexObjFieldInfo> getGroupByComplexFieldsWithDepend(List<ReportField> groupFieldList) {
        // Keeps dimension fields and aggregate fields acting as dimensions, dependent ones
        // included, ordered by field sequence; every other field type is dropped, which keeps the
        // casts below valid.
        return groupFieldList.stream().filter(field -> {
            if (field instanceof LatitudeField) {
                return true;
            } if (field instanceof AggregateIndexField) {
                return ((AggregateIndexField) field).isLatitudeField();
            } else {
                return false;
            }

        }).sorted(Comparator.comparingInt(ReportField::getFieldSeq))
            .map(field -> {
            if (field instanceof LatitudeField) {
                // The cast assumes every LatitudeField is also an EntityPropField.
                return entityField2ComplexField((EntityPropField) field);
            } else {
                return aggregateIndexField2ComplexField((AggregateIndexField) field);
            }
        }).collect(Collectors.toList());
    }

    /**
     * 返回复杂查询分组字段
     * @param latitudeFieldList 维度字段列表
     * @return 分组字段列表
     */
    public static List<HRComplexObjFieldInfo> getGroupByComplexObjFieldInfos(List<ReportField> latitudeFieldList,
                                                                             Set<String> transLatitude) {
        // Unlike the method above, this drops dependent fields and fields whose unique key is in
        // transLatitude, keeps list order, and does not filter by type, so any field that is not a
        // LatitudeField is cast to AggregateIndexField.
        return latitudeFieldList.stream()
                .filter(reportField -> !reportField.isDependField())
                .filter(reportField -> !transLatitude.contains(reportField.getUniqueKey()))
                .map(reportField -> {
            if (reportField instanceof LatitudeField) {
                return entityField2ComplexField((EntityPropField) reportField);
            } else {
                return aggregateIndexField2ComplexField((AggregateIndexField) reportField);
            }
        }).collect(Collectors.toList());
    }

    /**
     * 维度为基础资料类型时, 单独添加一个基础资料id字段数据
     *
     * @param reportField      维度字段
     * @param mainEntityTypeUtil 主实体缓存
     * @param latitudeUKs        已经添加的维度字段集合
     * @param copyFieldList      返回的维度集合
     * @param pkIdIndexMap       基础资料主键id与维度索引的映射集合
     */
    public static void addBaseDataIdField(ReportField reportField, MainEntityTypeUtil mainEntityTypeUtil,
                                          Set<String> latitudeUKs, List<ReportField> copyFieldList,
                                          Map<String, Integer> pkIdIndexMap) {
        // Fields other than base-data dimensions leave all three collections untouched.
        if (reportField instanceof LatitudeField) {
            LatitudeField latitudeField = (LatitudeField) reportField;
            String fieldAlias = latitudeField.getFieldAlias();
            // 基础资料维度单独添加基础资料的主键数据
            if (latitudeField._isBaseData()) {
                String baseDataNumber = latitudeField.getBaseDataNumber();
                // The cast assumes the base-data entity's main type is a BillEntityType.
                BillEntityType mainEntityType = (BillEntityType) mainEntityTypeUtil.getMainEntityType(baseDataNumber);
                // 当前字段为基础资料类型
                String pkFieldAlias = ReportCommonUtils.getFieldId(baseDataNumber, fieldAlias);
                // 不存在则需要添加
                if (!latitudeUKs.contains(pkFieldAlias)) {
                    // 基础资料主键id字段
                    Class<?> propertyType =
                            mainEntityType.getPrimaryKey().getPropertyType();
                    // The id field's type follows the base-data entity's primary key: a String key
                    // gives string, any other key type gives long.
                    String pkType;
                    if (propertyType == String.class) {
                        pkType = "string";
                    } else {
                        pkType = "long";
                    }
                    // 维度唯一key
                    latitudeUKs.add(pkFieldAlias);
                    // 属性名称
                    String propFullPath = latitudeField.getPropFullPath();
                    String pkFieldFullPath = ReportCommonUtils.getFieldId(baseDataNumber, propFullPath);
                    // The new id column copies the dimension's dependency flag and sort sequence
                    // but never sorts on its own, so in advanced sorting it stays beside its
                    // dimension without adding an order.
                    LatitudeField pkLatitudeField = new LatitudeField();
                    // 基础资料id对应的属性名称
                    pkLatitudeField.setPropFullPath(pkFieldFullPath);
                    pkLatitudeField.setFieldAlias(pkFieldAlias);
                    pkLatitudeField.setUniqueKey(pkFieldAlias);
                    pkLatitudeField.setFieldType(pkType);
                    pkLatitudeField.setBaseDataNumber(baseDataNumber);
                    // 此处设置为基础资料类型
                    pkLatitudeField.setFieldComplexType(FieldComplexType.BASE_DATA);
                    pkLatitudeField.setDependField(latitudeField.isDependField());
                    pkLatitudeField.setSortord(SortEnum.NONE.getValue());
                    pkLatitudeField.setSortSeq(latitudeField.getSortSeq());
                    copyFieldList.add(pkLatitudeField);

                    // Records the position just appended so later calls for the same base data
                    // find the id field without scanning; this holds only while copyFieldList is
                    // appended to and not reordered.
                    pkIdIndexMap.put(pkFieldAlias, copyFieldList.size() - 1);
                } else {
                    // 维度字段已经存在, 则判断是原字段不是依赖字段处理
                    ReportField pkIdField = null;
                    // An alias present in the set but absent from the map falls back to a linear
                    // search of the list by alias; if neither finds it, nothing changes.
                    Integer index = pkIdIndexMap.get(pkFieldAlias);
                    if (index != null) {
                        pkIdField = copyFieldList.get(index);
                    } else {
                        Optional<ReportField> optional = copyFieldList.stream().filter(field -> field.getFieldAlias().equals(pkFieldAlias)).findAny();
                        if (optional.isPresent()) {
                            pkIdField = optional.get();
                        }
                    }
                    // 已存在的主键id字段为依赖字段时, 按当前维度刷新
                    if (pkIdField != null && pkIdField.isDependField()) {
                        // This only ever moves the flag away from dependent, so once any
                        // non-dependent base-data dimension needs the id column it stays
                        // non-dependent.
                        pkIdField.setDependField(latitudeField.isDependField());
                    }
                }
            }
        }
    }

    /**
     * 获取报表body行数据上的key
     * @param reportBodyRowInfo 报表body行情况
     * @param key key
     * @return 值
     */
    public static String getKey(ReportBodyRowInfo reportBodyRowInfo, String key) {
        // Looks the key up in the row's key data and casts the value to String.
        return (String) reportBodyRowInfo._getK().get(key);
    }
}
