/*
 * When sub-orgs are included without tree display and only org grouping is used, one org id can
 * appear on several rows, so rows are grouped by the org id field. Each group is merged by
 * AdminOrgLatitudeReduceGroupFunction. Paging settings applied before doHandler can cut a range of
 * the merged result.
 */
package kd.hr.hrptmc.business.repcalculate.org.handler;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgLatitudeReduceGroupFunction;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 包含下级且非树形展示时，一个行政组织id可能存在多行数据，按行政组织id分组合并
 */
public class AdminOrgLatitudeReduceHandler extends ReportCalculateHandler {

    private final AdminOrgSummaryInfo adminOrgSummaryInfo;

    private final boolean isAnBoPivot;
	
	/**
	 * start and limit default to -1, which leaves paging off.
	 */
	private int start = -1;
	
	private int limit = -1;

    public AdminOrgLatitudeReduceHandler(ReportCalculateInfo calculateInfo) {
        super(calculateInfo);
        this.adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        // True only for an analysis-object pivot with no pivot service; merging is then skipped.
        this.isAnBoPivot = calculateInfo.isAnObjPivot() && calculateInfo.getAnObjPivotService() == null;
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        if (isAdminOrgIncludeSub()) {
            String adminOrgIdAlias = adminOrgSummaryInfo.getAdminOrgSelectField();
            // 数据集中没有行政组织字段时不合并
            if (dataSet.getRowMeta().getFieldIndex(adminOrgIdAlias, false) < 0) {
                return doNext(dataSet);
            }
            GroupbyDataSet groupbyDataSet = dataSet.groupBy(new String[]{adminOrgIdAlias});
            DataSet resultDataSet = groupbyDataSet.reduceGroup(new AdminOrgLatitudeReduceGroupFunction(dataSet.getRowMeta()));
            // 分页
            if (start >=0 && limit > 0) {
            	// Applied only when start >= 0 and limit > 0; for example, setPagingConfig(20, 10)
            	// gives range(20, 10).
            	resultDataSet = resultDataSet.range(start, limit);
			}
            return doNext(resultDataSet);
        }
        return doNext(dataSet);
    }

    protected boolean isAdminOrgIncludeSub() {
        return !isAnBoPivot && this.adminOrgSummaryInfo != null && !this.adminOrgSummaryInfo.getTreeShow()
                && this.adminOrgSummaryInfo.getIncludeSubOrg() && this.adminOrgSummaryInfo.isOnlyGroupOrg();
    }
    
    /**
     * Returns this so it can be chained at construction; it must be called before doHandler runs.
     */
    public AdminOrgLatitudeReduceHandler setPagingConfig(int start, int limit) {
		this.start = start;
		this.limit = limit;
		return this;
	}
}
