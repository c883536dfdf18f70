/*
 * Divides a report's row fields by role: the dimensions that rows are grouped by (entity
 * dimensions and multi-dimensional fields acting as dimensions) and the indexes that are
 * aggregated (fields with a calc function). Dependency-only fields are kept in both.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

public class ReportFieldDivideHelper {

    /** The row dimensions in row order, except those whose unique key is excluded. */
    public static List<ReportField> getRowLatitudeFields(ReportCalculateInfo calculateInfo, Set<String> excludeUniqueKeys) {
        return calculateInfo.getRowFieldList().stream()
                .filter(field -> field instanceof LatitudeField
                        || field instanceof AggregateIndexField && ((AggregateIndexField) field).isLatitudeField())
                .filter(field -> !excludeUniqueKeys.contains(field.getUniqueKey()))
                .collect(Collectors.toList());
    }

    /** The row indexes that have a calc function, in row order. */
    public static List<ReportField> getRowIndexFields(ReportCalculateInfo calculateInfo) {
        return calculateInfo.getRowFieldList().stream().filter(field -> ReportFieldUtils.getIndexCalcFunction(field) != null)
                .collect(Collectors.toList());
    }
}
