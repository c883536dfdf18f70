/*
 * Orders report rows, each a map from a field's unique key to its DimensionData, by comparing one
 * sorted field after another until one of them differs. The constructor builds a position lookup
 * for every field with a custom order, and compare reads it through getOrderValue. For each field,
 * getOrderValue picks the value to compare: a custom position, a reference order value, or the raw
 * value. compare then picks a typed comparison from the field type and flips the sign for
 * descending fields. Dates that are held as text go through convertDate.
 */
package kd.hr.hrptmc.business.repcalculate.utils.sort;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;

public class DimComparator implements Comparator<Map<String, DimensionData>> {

    /**
     * List order is sort priority: the first field whose values differ decides the result, and
     * later fields only break ties.
     */
    private final List<ReportField> sortedFields;

    /**
     * Keyed by field unique key; each inner map gives a dimension id its position in that field's
     * custom list.
     */
    private final Map<String, Map<String, Integer>> aliasCustomOrderMap;

    public DimComparator(List<ReportField> sortedFields) {
        this.sortedFields = sortedFields;
        this.aliasCustomOrderMap = initCustomOrderMap(sortedFields);
    }

    /**
     * Built once in the constructor. Custom fields with no CustomSortInfo or no value list get no
     * entry, so getOrderValue returns null for them and those rows sort last.
     */
    @ExcludeFromJacocoGeneratedReport
    private Map<String, Map<String, Integer>> initCustomOrderMap(List<ReportField> sortedFields) {
        Map<String, Map<String, Integer>> aliasCustomOrderMap = Maps.newHashMapWithExpectedSize(sortedFields.size());
        for (ReportField sortedField : sortedFields) {
            // 若为自定义，则按照指定的顺序排序
            if (SortEnum.CUSTOM.getValue().equals(sortedField.getSortord())) {
                CustomSortInfo customSort = sortedField.getCustomSort();
                if (customSort == null) {
                    continue;
                }
                List<String> value = customSort.getValue();
                if (value == null) {
                    continue;
                }
                Map<String, Integer> orderMap = Maps.newHashMapWithExpectedSize(value.size());
                for (int index = 0; index < value.size(); index++) {
                    // If a value repeats, its later position wins: ["a","b","a"] maps a to 2 and b
                    // to 1.
                    orderMap.put(value.get(index), index);
                }
                aliasCustomOrderMap.put(sortedField.getUniqueKey(), orderMap);
            }
        }
        return aliasCustomOrderMap;
    }

    @Override
    @ExcludeFromJacocoGeneratedReport
    public int compare(Map<String, DimensionData> o1, Map<String, DimensionData> o2) {
        int compareResult = 0;
        // 按照维度顺序排序
        for (ReportField sortedField : sortedFields) {
            // 一个sortedField就是一个维度
            String sort = sortedField.getSortord();
            // When a FieldSortInfo is present, its direction overrides the field's own sortord.
            FieldSortInfo fieldSort = sortedField.getFieldSort();
            if (fieldSort != null) {
                sort = fieldSort.getSort();
            }

            Object fieldValue1 = getOrderValue(sortedField, o1);
            Object fieldValue2 = getOrderValue(sortedField, o2);
            // A missing value always sorts after a present one. This return comes before the
            // descending flip, so nulls stay last in descending order too. Two nulls count as a
            // tie for this field.
            if (fieldValue1 == null || fieldValue2 == null) {
                if (fieldValue1 == null && fieldValue2 == null) {
                    continue;
                }
                if (fieldValue1 == null) {
                    return 1;
                }
                return -1;
            }

            // 比较值
            String fieldType = sortedField.getRealFieldType();
            // The type that chooses the comparison below also comes from FieldSortInfo when one is
            // present.
            if (fieldSort != null) {
                fieldType = fieldSort.getFieldType();
            }
            if (DataTypeEnum.DATETIME.getDataTypeKey().equals(fieldType)) {
                Date fieldDateValue1 = convertDate(fieldValue1);
                Date fieldDateValue2 = convertDate(fieldValue2);
                compareResult = fieldDateValue1.compareTo(fieldDateValue2);
            } else if (DataTypeEnum.BOOLEAN.getDataTypeKey().equals(fieldType)) {
                compareResult = Boolean.valueOf(String.valueOf(fieldValue1)).compareTo(Boolean.valueOf(String.valueOf(fieldValue2)));
            } else if (DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(fieldType)) {
                // BigDecimal.compareTo ignores scale, so "1.0" and "1.00" tie. Text that is not
                // numeric makes the constructor throw NumberFormatException.
                compareResult = new BigDecimal(String.valueOf(fieldValue1)).compareTo(new BigDecimal(String.valueOf(fieldValue2)));
            } else if (fieldValue1 instanceof Integer && fieldValue2 instanceof Integer) {
                compareResult = ((Integer) fieldValue1).compareTo((Integer) fieldValue2);
            } else {
                // 默认按照字符串处理
                compareResult = String.valueOf(fieldValue1).compareTo(String.valueOf(fieldValue2));
            }
            // 若排序结果一样，则继续比较下一个字段
            if (compareResult == 0) {
                continue;
            }
            // Only a non-zero result reaches this point, so negating it reverses that field alone.
            if (SortEnum.DESC.getValue().equals(sort)) {
                return (-1) * compareResult;
            }
            // Ascending fields stop at the first difference. If every field ties or is null on
            // both sides, the loop ends with 0.
            break;
        }
        return compareResult;
    }

    /**
     * Date values pass through as they are. Anything else is parsed from its String.valueOf form,
     * and a parse failure becomes a KDBizException whose localized message carries the bad value.
     */
    @ExcludeFromJacocoGeneratedReport
    private Date convertDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        Date result = null;
        try {
            result = HRDateTimeUtils.parseDate(String.valueOf(value));
        } catch (ParseException e) {
            throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("日期解析失败。日期为“%1$s”。", "DimComparator_0", "hrmp-hrptmc-business", new Object[0]), value));
        }
        return result;
    }

    /**
     * The kind of value is chosen from getSortord alone, even when FieldSortInfo supplies a
     * different direction in compare.
     */
    @ExcludeFromJacocoGeneratedReport
    private Object getOrderValue(ReportField field, Map<String, DimensionData> data) {
        String sort = field.getSortord();
        FieldSortInfo fieldSort = field.getFieldSort();

        String fieldUniqueKey = field.getUniqueKey();
        DimensionData dimValue = data.get(fieldUniqueKey);

        if (SortEnum.CUSTOM.getValue().equals(sort)) {
            // 自定义取维度ID
            // 只有实体属性字段和多维报表字段支持
            if (field instanceof EntityPropField || field instanceof AggregateIndexField) {
                Map<String, Integer> orderMap = aliasCustomOrderMap.get(fieldUniqueKey);
                if (orderMap == null) {
                    return null;
                }
                if (dimValue != null){
                    // An id that is not in the custom list gives null, so a partial custom order
                    // places unlisted values after listed ones.
                    return orderMap.get(dimValue.getId());
                }
                // 自定义允许部分排序，所以若没有值，要返回null
            }
        } else {
            if (fieldSort != null) {
                // 若为引用排序
                return dimValue == null ? null : dimValue.getReferToOrderValue();
            }
            // 不是自定义排序，则直接取值
        }
        // Custom sortord on a field type other than the two above falls through to here and
        // compares the raw value.
        if (dimValue == null) {
            return null;
        }
        return dimValue.getValue();
    }
}
