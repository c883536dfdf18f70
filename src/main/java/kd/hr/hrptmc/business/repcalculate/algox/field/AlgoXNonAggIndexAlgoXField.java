/*
 * A non-aggregate index in an AlgoX job; it has no AlgoX field of the query layer.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;

public class AlgoXNonAggIndexAlgoXField extends AlgoXField {

    private static final long serialVersionUID = 1L;

    private final NonAggregateIndexField field;

    public AlgoXNonAggIndexAlgoXField(NonAggregateIndexField field) {
        super(field, null);
        this.field = field;
    }

    public NonAggregateIndexField getNonAggregateIndexField() {
        return field;
    }
}
