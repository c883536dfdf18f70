/*
 * An entity property index in an AlgoX job.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;

/**
 * It extends AlgoXField directly rather than AlgoXCalculateAlgoXField, so it is not among the
 * fields that rows are grouped by.
 */
public class AlgoXEntityPrimitiveIndexAlgoXField extends AlgoXField {

    private static final long serialVersionUID = 1L;

    /**
     * The typed report field, held here because the base class keeps only its unique key, AlgoX
     * alias and query-layer field.
     */
    private final EntityPrimitiveIndexField field;

    public AlgoXEntityPrimitiveIndexAlgoXField(EntityPrimitiveIndexField field, AlgoXFieldInfo algoXFieldInfo) {
        super(field, algoXFieldInfo);
        this.field = field;
    }

    public EntityPrimitiveIndexField getEntityPrimitiveIndexField() {
        return field;
    }
}
