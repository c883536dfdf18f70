/*
 * A field of a report that the calculation groups or aggregates by, with the sort it is ordered by
 * (sortord, custom sort, field sort; see ReportField).
 */
package kd.hr.hrptmc.business.repdesign.field;

public class AggregateIndexField extends ReportField {

    private static final long serialVersionUID = 1L;
}
