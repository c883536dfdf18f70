/*
 * The design of a report: its worksheets, the analysis object it is designed on and its filters.
 * The current worksheet is the one shown (or else the first); rows, columns and config are read
 * from it and are its live lists.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

public class ReportManageConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<WorkRptInfo> workRpt = new ArrayList<>();

    private AssignObjInfo assignObj;

    private List<FilterBo> filter = new ArrayList<>();

    public List<WorkRptInfo> getWorkRpt() {
        return workRpt;
    }

    public void setWorkRpt(List<WorkRptInfo> workRpt) {
        this.workRpt = workRpt;
    }

    public void addWorkRpt(WorkRptInfo workRptInfo) {
        workRpt.add(workRptInfo);
    }

    public WorkRptInfo getCurWorkRpt() {
        return workRpt.stream().filter(WorkRptInfo::getShow).findFirst().orElse(workRpt.isEmpty() ? null : workRpt.get(0));
    }

    public List<RowFieldInfo> getRows() {
        return getCurWorkRpt().getRows();
    }

    public List<FieldInfo> getColumns() {
        return getCurWorkRpt().getColumns();
    }

    public ReportConfigInfo getReportConfig() {
        return getCurWorkRpt().getReportConfig();
    }

    public AssignObjInfo getAssignObj() {
        return assignObj;
    }

    public void setAssignObj(AssignObjInfo assignObj) {
        this.assignObj = assignObj;
    }

    public List<FilterBo> getFilter() {
        return filter;
    }

    public void setFilter(List<FilterBo> filter) {
        this.filter = filter;
    }
}
