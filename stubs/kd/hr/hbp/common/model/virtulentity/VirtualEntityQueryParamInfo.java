/*
 * Stand-in of the HR layer's virtual-entity query: the entity, the selected fields and column
 * dimensions, the report filters, the sort ("asc", "desc" or "custom" per field, in order) and
 * the page (limit 0: all rows).
 */
package kd.hr.hbp.common.model.virtulentity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class VirtualEntityQueryParamInfo {

    private VirtualEntityInfo virtualEntityInfo;
    private List<VirtualFieldInfo> selectedFieldInfoList = new ArrayList<>();
    private List<VirtualFieldInfo> columnDimensionList = new ArrayList<>();
    private List<QFilter> reportFilterList = new ArrayList<>();
    private final LinkedHashMap<String, String> sortFieldsMap = new LinkedHashMap<>();
    private int start;
    private int limit;

    public VirtualEntityInfo getVirtualEntityInfo() {
        return virtualEntityInfo;
    }

    public void setVirtualEntityInfo(VirtualEntityInfo virtualEntityInfo) {
        this.virtualEntityInfo = virtualEntityInfo;
    }

    public List<VirtualFieldInfo> getSelectedFieldInfoList() {
        return selectedFieldInfoList;
    }

    public void setSelectedFieldInfoList(List<VirtualFieldInfo> selectedFieldInfoList) {
        this.selectedFieldInfoList = selectedFieldInfoList;
    }

    public List<VirtualFieldInfo> getColumnDimensionList() {
        return columnDimensionList;
    }

    public void setColumnDimensionList(List<VirtualFieldInfo> columnDimensionList) {
        this.columnDimensionList = columnDimensionList;
    }

    public List<QFilter> getReportFilterList() {
        return reportFilterList;
    }

    public void setReportFilterList(List<QFilter> reportFilterList) {
        this.reportFilterList = reportFilterList;
    }

    public LinkedHashMap<String, String> getSortFieldsMap() {
        return sortFieldsMap;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
