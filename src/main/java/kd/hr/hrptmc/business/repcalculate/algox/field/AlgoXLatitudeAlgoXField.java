/*
 * A dimension in an AlgoX job.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;

/**
 * As an AlgoXCalculateAlgoXField, a dimension is one of the fields that rows are grouped by.
 */
public class AlgoXLatitudeAlgoXField extends AlgoXCalculateAlgoXField {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the dimension itself, which the base class drops after taking the unique key and AlgoX
     * alias from it.
     */
    private final LatitudeField field;

    public AlgoXLatitudeAlgoXField(LatitudeField field, AlgoXFieldInfo algoXFieldInfo) {
        super(field, algoXFieldInfo);
        this.field = field;
    }

    public LatitudeField getLatitudeField() {
        return field;
    }
}
