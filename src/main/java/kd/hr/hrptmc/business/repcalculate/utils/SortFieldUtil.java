/*
 * Builds the sort settings of a complex-object query from report fields. initSortField writes both
 * an order-by string and a list of SortFieldInfo onto the context, skipping fields with no or NONE
 * sort order and any excluded unique keys. resetDepSortField prepares lists where a column sorts
 * by another field by inserting a dependent helper column with a _sorthelplati key ahead of that
 * column. genSortFieldInfos later links the column to that helper's sort info, which works only
 * when the helper comes earlier in the list.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;

public class SortFieldUtil {
    private static final Log LOGGER = LogFactory.getLog(SortFieldUtil.class);

    /**
     * The overloads default the report id and the exclusion set to null, and a null exclusion set
     * excludes nothing.
     */
    public static void initSortField(HRComplexObjContext context, List<ReportField> fieldList) {
        initSortField(context, fieldList, null);
    }

    public static void initSortField(HRComplexObjContext context, List<ReportField> fieldList, Long rptPk) {
        initSortField(context, fieldList, rptPk, null);
    }

    public static void initSortField(HRComplexObjContext context, List<ReportField> fieldList, Long rptPk, Set<String> excludeFieldUnk) {
        // Joins alias and direction for each sorted field in list order, e.g. name asc and age
        // desc give name asc,age desc; unlike the info list, this string is not reordered by
        // sortSeq.
        String orderBy = fieldList.stream()
            .filter(rptField -> HRStringUtils.isNotEmpty(rptField.getSortord())
                && (excludeFieldUnk == null || !excludeFieldUnk.contains(rptField.getUniqueKey()))  && !SortEnum.NONE.getValue().equals(rptField.getSortord()))
            .map(rptField -> rptField.getFieldAlias() + " " + rptField.getSortord())
            .collect(Collectors.joining(","));
        context.setOrderBy(orderBy);

        List<SortFieldInfo> sortFieldInfoList = genSortFieldInfos(fieldList, rptPk, excludeFieldUnk);
        context.setSortFieldInfoList(sortFieldInfoList);
    }

    public static List<SortFieldInfo> genSortFieldInfos(List<ReportField> fieldList, Long rptPk) {
        // Passes an empty set, which behaves the same as null here.
        return genSortFieldInfos(fieldList, rptPk, Collections.emptySet());
    }

    public static List<SortFieldInfo> genSortFieldInfos(List<ReportField> fieldList, Long rptPk, Set<String> excludeFieldUnk) {
        int index = 0;
        LOGGER.info("before_sort_field_{}", fieldList);
        List<ReportField> newFieldList;
        // Advanced sorting applies as soon as one field has a sortSeq, and fields without one are
        // then dropped entirely rather than placed last.
        if (fieldList.stream().anyMatch(field -> field.getSortSeq() != null)) {
            // 高级排序
            LOGGER.info("ad_sort");
            newFieldList = fieldList.stream()
                .filter(reportField -> reportField.getSortSeq() != null)
                .sorted(Comparator.comparingInt(ReportField::getSortSeq)
                        .thenComparing(ReportField::isDependField, (o1, o2) -> {
                            // At equal sortSeq this tie-break places a dependent field before a
                            // non-dependent one; two of a kind compare equal.
                            return Boolean.compare(o2, o1);
                        })
                        .thenComparing(ReportField::getUniqueKey, (o1, o2) -> {
                            // A helper key ending in _sorthelplati comes first, so that the column
                            // sorted by it finds its info below; other keys compare equal.
                            return Boolean.compare(o2.endsWith("_sorthelplati"), o1.endsWith("_sorthelplati"));
                        })
                )

                .collect(Collectors.toList());
        } else {
            // Without advanced sorting the caller's order is used unchanged.
            newFieldList = fieldList;
        }
        LOGGER.info("after_sort_field_{}", newFieldList);
        List<SortFieldInfo> sortFieldInfoList = new ArrayList<>(10);
        Map<String, SortFieldInfo> sortFieldInfoMap = new HashMap<>(16);
        for (ReportField rptField : newFieldList) {
            if (!HRStringUtils.isEmpty(rptField.getSortord()) && !SortEnum.NONE.getValue().equals(rptField.getSortord())
                && (excludeFieldUnk == null || !excludeFieldUnk.contains(rptField.getUniqueKey()))) {
                // 有排序字段的
                FieldSortInfo depSortField = rptField.getFieldSort();
                // A column that sorts by another field attaches its alias to the helper's info,
                // found by the sort number plus _sorthelplati; if the helper was not processed
                // earlier, was excluded or had no sort order, nothing is linked.
                if (depSortField != null) {
                    SortFieldInfo sortFieldInfo = sortFieldInfoMap.get(depSortField.getNumber() + "_sorthelplati");
                    if (sortFieldInfo != null) {
                        sortFieldInfo.addDependSortSourceField(rptField.getFieldAlias());
                    }
                }
                SortFieldInfo sortFieldInfo = new SortFieldInfo(rptField.getFieldAlias(), rptField.getSortord());
                // seq counts only emitted fields, so sequences run 0, 1, 2 in output order without
                // gaps.
                sortFieldInfo.setSeq(index++);
                sortFieldInfo.setReportId(rptPk);
                sortFieldInfo.setFieldId(rptField.getFieldId());

                // Custom value and value type are copied only for CUSTOM order with custom
                // settings present, and the group flag marks aggregate index fields.
                if (SortEnum.CUSTOM.getValue().equals(rptField.getSortord()) && rptField.getCustomSort() != null) {
                    sortFieldInfo.setValueType(rptField.getCustomSort().getValueType());
                    sortFieldInfo.setValue(rptField.getCustomSort().getValue());

                    sortFieldInfo.setGroupField(rptField instanceof AggregateIndexField);
                }
                sortFieldInfo.setDependSort(rptField.isDependField());

                sortFieldInfo.setDataType(DataTypeEnum.of(rptField.getFieldType()));

                sortFieldInfoList.add(sortFieldInfo);
                // putIfAbsent keeps the first info for a repeated unique key, so dependent sources
                // attach to the earliest helper.
                sortFieldInfoMap.putIfAbsent(rptField.getUniqueKey(), sortFieldInfo);
            }
        }
        return sortFieldInfoList;
    }

    public static List<ReportField> resetDepSortField(List<ReportField> reportFields) {
        // 当排序非当前列，重置
        for (ReportField reportField : reportFields) {
            // Clears sort settings that do not match the current sort order, so stale field or
            // custom sorts are ignored later.
            if (!SortEnum.FIELD.getValue().equals(reportField.getSortord())) {
                reportField.setFieldSort(null);
            }
            if (!SortEnum.CUSTOM.getValue().equals(reportField.getSortord())) {
                reportField.setCustomSort(null);
            }
        }
        boolean existsFieldSort = reportFields.stream().anyMatch(field -> SortEnum.FIELD.getValue().equals(field.getSortord()));
        // Example: column dept with order FIELD and field sort deptSeq desc becomes a helper
        // dimension deptSeq with key deptSeq_sorthelplati, order desc, dependent flag set and the
        // sort sequence of dept, followed by dept with order asc.
        if (existsFieldSort) {
            List<ReportField> copyColumnFieldList = Lists.newArrayListWithExpectedSize(reportFields.size());
            Set<String> uniqueKeys = Sets.newHashSetWithExpectedSize(16);
            for (ReportField reportField : reportFields) {
                FieldSortInfo fieldSort = reportField.getFieldSort();
                if (SortEnum.FIELD.getValue().equals(reportField.getSortord())) {
                    if (fieldSort != null) {
                        // A column sorting by itself just adopts the configured direction and
                        // needs no helper.
                        if (fieldSort.getNumber().equals(reportField.getFieldAlias())) {
                            reportField.setSortord(fieldSort.getSort());
                        } else {
                            // The set allows one helper per sort number, inserted just before the
                            // first column that refers to it; later columns referring to the same
                            // number only get asc.
                            if (uniqueKeys.add(fieldSort.getNumber() + "_sorthelplati")) {
                                // 如果支持排序的维度和参与排序的维度是不同字段，并且列中没有配置，则增加辅助列
                                LatitudeField latitudeField = new LatitudeField();
                                latitudeField.setFieldAlias(fieldSort.getNumber());
                                latitudeField.setUniqueKey(fieldSort.getNumber() + "_sorthelplati");
                                latitudeField.setFieldType(fieldSort.getFieldType());
                                latitudeField.setPropFullPath(fieldSort.getNumber());
                                latitudeField.setSortord(fieldSort.getSort());
                                latitudeField.setDependField(true);
                                latitudeField.setSortSeq(reportField.getSortSeq());

                                copyColumnFieldList.add(latitudeField);
                            }
                            reportField.setSortord(SortEnum.ASC.getValue());
                        }
                    }
                }
                // Every original field is kept, including FIELD columns with no field sort, whose
                // order stays FIELD.
                copyColumnFieldList.add(reportField);
            }
            // A new list is returned, but the original fields were changed in place, so the
            // caller's list also sees the new sort orders.
            return copyColumnFieldList;
        }
        // Without FIELD sorts, the input list is returned after only clearing stale settings.
        return reportFields;
    }
}
