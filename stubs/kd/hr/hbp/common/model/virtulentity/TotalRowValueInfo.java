/*
 * Stand-in of the HR layer's total-row answer: a DataSet and whether it holds the detail rows
 * that the framework still sums (true) or the total itself.
 */
package kd.hr.hbp.common.model.virtulentity;

import kd.bos.algo.DataSet;

public class TotalRowValueInfo {

    private final DataSet dataSet;
    private final boolean detailData;

    public TotalRowValueInfo(DataSet dataSet, boolean detailData) {
        this.dataSet = dataSet;
        this.detailData = detailData;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public boolean isDetailData() {
        return detailData;
    }
}
