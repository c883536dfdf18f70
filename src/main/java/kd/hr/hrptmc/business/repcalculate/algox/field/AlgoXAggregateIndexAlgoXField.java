/*
 * A multi-dimensional field in an AlgoX job.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;

/**
 * Being an AlgoXCalculateAlgoXField, it counts among the fields that rows are grouped by, not
 * among the indexes.
 */
public class AlgoXAggregateIndexAlgoXField extends AlgoXCalculateAlgoXField {

    private static final long serialVersionUID = 1L;

    /**
     * Kept here because AlgoXField stores only the unique key, the AlgoX alias and the query
     * field, not the report field itself.
     */
    private final AggregateIndexField field;

    public AlgoXAggregateIndexAlgoXField(AggregateIndexField field, AlgoXFieldInfo algoXFieldInfo) {
        super(field, algoXFieldInfo);
        this.field = field;
    }

    public AggregateIndexField getAggregateIndexField() {
        return field;
    }
}
