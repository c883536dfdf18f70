/*
 * A preset index in an AlgoX job.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;

public class AlgoXPresetIndexAlgoXField extends AlgoXField {

    private static final long serialVersionUID = 1L;

    /**
     * The same object is also passed to the super constructor; keeping it here under its own type
     * lets getPresetIndexField return it without a cast.
     */
    private final PresetIndexField field;

    public AlgoXPresetIndexAlgoXField(PresetIndexField field, AlgoXFieldInfo algoXFieldInfo) {
        super(field, algoXFieldInfo);
        this.field = field;
    }

    public PresetIndexField getPresetIndexField() {
        return field;
    }
}
