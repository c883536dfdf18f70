/*
 * An AlgoX field that rows are grouped by: a dimension, or a multi-dimensional field.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

public abstract class AlgoXCalculateAlgoXField extends AlgoXField {

    private static final long serialVersionUID = 1L;

    protected AlgoXCalculateAlgoXField(ReportField reportField, AlgoXFieldInfo algoXFieldInfo) {
        super(reportField, algoXFieldInfo);
    }
}
