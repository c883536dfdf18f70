/*
 * The org grouping step of a calculated page with an admin-org summary: AdminOrgHandler adds the
 * rows of orgs without data for preset indexes, with the struct long numbers, and splits rows up
 * to their ancestor orgs when sub-orgs are included; without a preset index the data rows are
 * split here with the same functions. In tree display a page so split is merged
 * into one row per org, as the tree shows each org once; other pages are merged, and paged, by
 * AdminOrgLatitudeReduceHandler.
 */
package kd.hr.hrptmc.business.repcalculate.org.handler;

import kd.bos.algo.DataSet;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgFlatMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgLatitudeReduceGroupFunction;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgLongNumberMapFunction;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

public class AdminOrgGroupHandler extends ReportCalculateHandler {

    private static final String SESSION_JOB_NAME = "HR_REPORT_ADMIN_ORG_SPLIT_JOB";

    public AdminOrgGroupHandler(ReportCalculateInfo calculateInfo) {
        super(calculateInfo);
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        if (summaryInfo == null) {
            return doNext(dataSet);
        }
        DataSet result = new AdminOrgHandler(calculateInfo, false).doHandler(dataSet);
        if (summaryInfo.getIncludeSubOrg() && calculateInfo.getRowFieldList().stream().noneMatch(PresetIndexField.class::isInstance)) {
            result = splitUpToAncestors(result, summaryInfo);
        }
        if (summaryInfo.getTreeShow() && summaryInfo.getHasDoneFlatMap()) {
            result = result.groupBy(new String[]{summaryInfo.getAdminOrgSelectField()})
                    .reduceGroup(new AdminOrgLatitudeReduceGroupFunction(result.getRowMeta()));
        }
        return doNext(result);
    }

    /** The split of AdminOrgHandler for data rows, which it leaves whole without a preset index. */
    private DataSet splitUpToAncestors(DataSet dataSet, AdminOrgSummaryInfo summaryInfo) {
        JobSession session = AlgoX.createSession(SESSION_JOB_NAME, SESSION_JOB_NAME);
        DataSetX dataSetX = session.fromInput(new DataSetInput(dataSet));
        dataSetX = dataSetX.map(new AdminOrgLongNumberMapFunction(summaryInfo, dataSetX.getRowMeta()));
        dataSetX = dataSetX.flatMap(new AdminOrgFlatMapFunction(summaryInfo, dataSetX.getRowMeta(), calculateInfo));
        summaryInfo.setHasDoneFlatMap(true);
        return AdminOrgHandler.getDataSet(dataSetX, session);
    }

    /**
     * Whether the page is left whole by the calculator: a tree shows every org, and a page merged
     * per org by AdminOrgLatitudeReduceHandler is paged there, after merging.
     */
    public static boolean isPagedByOrgHandlers(ReportCalculateInfo calculateInfo) {
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        return summaryInfo != null && (summaryInfo.getTreeShow() || new AdminOrgLatitudeReduceHandler(calculateInfo).isAdminOrgIncludeSub());
    }
}
