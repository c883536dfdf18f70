/*
 * Stand-in of the HR layer's summary-query answer: the rows a service gives the framework to
 * summarise, and whether they are all the rows of the page (so the framework needs no more).
 */
package kd.hr.hbp.common.model.virtulentity;

import kd.bos.algo.DataSet;

public class SummaryQueryResultInfo {

    private DataSet dataSet;
    private boolean allData;

    public DataSet getDataSet() {
        return dataSet;
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public boolean isAllData() {
        return allData;
    }

    public void setAllData(boolean allData) {
        this.allData = allData;
    }
}
