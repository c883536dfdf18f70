/*
 * Stand-in of the SDK's report-calculation extension point: a plug-in may replace the calculated
 * DataSet by setting a result on the event.
 */
package kd.sdk.hr.hbp.business.extpoint.report.cal;

public interface IReportCustomCalExtPlugin {

    void afterCalDataSet(ReportCalDataSetEventArgs args);
}
