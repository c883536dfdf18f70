/*
 * Stand-in of the HR query layer's complex-object query context: the analysis object to read, the
 * fields that the current run asks for (alterable: a run adds them, clearAlterAbleField drops
 * them), the order settings, and the export-scheme and query-mode flags of the query.
 */
package kd.hr.hbp.common.model.complexobj;

import java.util.ArrayList;
import java.util.List;

public class HRComplexObjContext {

    private Long anObjId;

    private final List<HRComplexObjFieldInfo> alterAbleFieldList = new ArrayList<>();

    private String orderBy;

    private List<SortFieldInfo> sortFieldInfoList = new ArrayList<>();

    private String exportQueryScheme;

    private String queryMode;

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public List<HRComplexObjFieldInfo> getAlterAbleFieldList() {
        return alterAbleFieldList;
    }

    public void addAlterAbleField(HRComplexObjFieldInfo fieldInfo) {
        alterAbleFieldList.add(fieldInfo);
    }

    public void clearAlterAbleField() {
        alterAbleFieldList.clear();
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public List<SortFieldInfo> getSortFieldInfoList() {
        return sortFieldInfoList;
    }

    public void setSortFieldInfoList(List<SortFieldInfo> sortFieldInfoList) {
        this.sortFieldInfoList = sortFieldInfoList;
    }

    public String getExportQueryScheme() {
        return exportQueryScheme;
    }

    public void setExportQueryScheme(String exportQueryScheme) {
        this.exportQueryScheme = exportQueryScheme;
    }

    public String getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(String queryMode) {
        this.queryMode = queryMode;
    }

    @Override
    public String toString() {
        return "HRComplexObjContext{anObjId=" + anObjId + ", fields=" + alterAbleFieldList + ", orderBy='" + orderBy
                + "', exportQueryScheme=" + exportQueryScheme + ", queryMode=" + queryMode + '}';
    }
}
