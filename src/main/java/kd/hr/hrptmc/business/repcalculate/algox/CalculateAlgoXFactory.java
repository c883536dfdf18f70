/*
 * Builds the AlgoX calculator of a report, over the single-node calculator of its report type.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.CalculateStrategy;
import kd.hr.hrptmc.business.repcalculate.algo.CalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

public class CalculateAlgoXFactory {

    public static CalculateStrategy getCalculate(HRComplexObjContext complexObjContext, ReportCalculateInfo calculateInfo) {
        return new CalculateAlgoX(complexObjContext, calculateInfo, CalculateAlgo.of(complexObjContext, calculateInfo));
    }
}
