/*
 * The state of one report calculation: the calculate info, the query context of the HR query
 * layer, the calculator in use and the concurrency slot held. Building it prepares the row fields
 * for sorting (helper columns for sorts by another field, written back to the info), puts the sort
 * settings on the query context and picks the single-node calculator for the report type.
 */
package kd.hr.hrptmc.business.repcalculate;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algo.CalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.SortFieldUtil;

public class CalculateContext {

    private final ReportCalculateInfo calculateInfo;

    private final HRComplexObjContext complexObjContext = new HRComplexObjContext();

    private CalculateStrategy calculate;

    private String concurrentID;

    public CalculateContext(ReportCalculateInfo calculateInfo) {
        this.calculateInfo = calculateInfo;
        complexObjContext.setAnObjId(calculateInfo.getAnObjRelId());
        calculateInfo.setRowFieldList(SortFieldUtil.resetDepSortField(calculateInfo.getRowFieldList()));
        SortFieldUtil.initSortField(complexObjContext, calculateInfo.getRowFieldList(), calculateInfo.getReportId());
        this.calculate = CalculateAlgo.of(complexObjContext, calculateInfo);
    }

    public DataSet calculate(int start, int limit) {
        return calculate.calculate(start, limit);
    }

    public long count(int start, int limit) {
        return calculate.count(start, limit);
    }

    public Long dataCount() {
        return calculate.dataCount();
    }

    public DataSet totalCalculate(int start, int limit) {
        return calculate.totalCalculate(start, limit);
    }

    public ReportCalculateInfo getCalculateInfo() {
        return calculateInfo;
    }

    public HRComplexObjContext getComplexObjContext() {
        return complexObjContext;
    }

    public CalculateStrategy getCalculate() {
        return calculate;
    }

    public void setCalculate(CalculateStrategy calculate) {
        this.calculate = calculate;
    }

    public String getConcurrentID() {
        return concurrentID;
    }

    public void setConcurrentID(String concurrentID) {
        this.concurrentID = concurrentID;
    }
}
