/*
 * Stand-in of the SDK's event of the report-calculation extension point: the calculated DataSet,
 * the query context and calculate info it came from, and the result a plug-in sets.
 */
package kd.sdk.hr.hbp.business.extpoint.report.cal;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

public class ReportCalDataSetEventArgs {

    private DataSet dataSet;

    private HRComplexObjContext context;

    private Object calInfo;

    private DataSet result;

    public DataSet getDataSet() {
        return dataSet;
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public HRComplexObjContext getContext() {
        return context;
    }

    public void setContext(HRComplexObjContext context) {
        this.context = context;
    }

    public Object getCalInfo() {
        return calInfo;
    }

    public void setCalInfo(Object calInfo) {
        this.calInfo = calInfo;
    }

    public DataSet getResult() {
        return result;
    }

    public void setResult(DataSet result) {
        this.result = result;
    }
}
