/*
 * An index that is not aggregated: an entity property whose value is carried onto each report row
 * as it is, read separately after the rows are grouped.
 */
package kd.hr.hrptmc.business.repdesign.field;

public class NonAggregateIndexField extends EntityPropField {

    private static final long serialVersionUID = 1L;
}
