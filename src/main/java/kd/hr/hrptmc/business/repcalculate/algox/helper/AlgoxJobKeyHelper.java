/*
 * Names the AlgoX jobs of a report calculation after the report, or the analysis object when the
 * calculation has no report.
 */
package kd.hr.hrptmc.business.repcalculate.algox.helper;

public class AlgoxJobKeyHelper {

    public static String getRepAlgoxJobKeyByAnalyseObject(Long anObjId) {
        return "_ANOBJ_" + anObjId;
    }

    public static String getRepAlgoxJobKeyByReportmanage(Long reportId) {
        return "_RPT_" + reportId;
    }
}
