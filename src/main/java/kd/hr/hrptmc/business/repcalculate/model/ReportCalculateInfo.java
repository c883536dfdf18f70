/*
 * What a report calculation works from: the report and its analysis object, the row and column
 * fields, transpositions, the admin-org summary and physical store columns, and the switches for
 * logging, concurrency limiting, routing by data size and export. A plain bean, so that the
 * service can copy it property by property.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

public class ReportCalculateInfo {

    /** The report type of a summary report; its rows are grouped by the row dimensions. */
    public static final String REPORT_TYPE_SUMMARY = "0";

    /** The report type of a detail report; it has one row per data row. */
    public static final String REPORT_TYPE_DETAIL = "1";

    /**
     * The id of the report being calculated. Together with anObjRelId, it identifies what the
     * calculation runs on.
     */
    private Long reportId;

    private Long anObjRelId;

    /**
     * A new info is a summary report until setReportType says otherwise. The value is compared as
     * a string, "0" or "1".
     */
    private String reportType = REPORT_TYPE_SUMMARY;

    /**
     * The field lists start empty rather than null, but the setters accept null.
     * getRowFieldListWithoutDp copes with a null transposition list but not with a null row list.
     */
    private List<ReportField> rowFieldList = new ArrayList<>();

    private List<ReportField> columnFieldList = new ArrayList<>();

    private List<TransposeConfigInfo> transposeConfigInfoList = new ArrayList<>();

    private AdminOrgSummaryInfo adminOrgSummaryInfo;

    /**
     * Unlike the lists above, this one starts null until a setter fills it, so readers must check
     * for null.
     */
    private List<RptMetaFieldMap> storeFieldMapList;

    private boolean anObjPivot;

    /**
     * Held as a plain Object, so anyone using it must cast it to the type they expect.
     */
    private Object anObjPivotService;

    private boolean recordCalRecord;

    private boolean concurrencyLimit;

    private boolean routeByBigData;

    private boolean exportOp;

    /**
     * Each new info gets its own timer. The setter lets copies of an info share one timer, so that
     * stages run under different infos log against the same scope marks.
     */
    private CostTimeHelper costTimeHelper = new CostTimeHelper();

    /**
     * The row fields that are not only dependencies of others; with excludeTranspose the fields
     * turned into columns by a transposition are left out too.
     */
    public List<ReportField> getRowFieldListWithoutDp(boolean excludeTranspose) {
        // When excludeTranspose is false or there are no transpositions, the set is empty and only
        // dependency fields are removed. For example, take rows A (a dependency), B and C, with
        // one transposition listing C's unique key. With true the result is [B]; with false it is
        // [B, C].
        Set<String> transposed = transposeConfigInfoList == null || !excludeTranspose ? Set.of()
                : transposeConfigInfoList.stream().flatMap(info -> info.getTransposeFieldUniKeyList().stream()).collect(Collectors.toSet());
        // Returns a new list, so the caller can change it without touching rowFieldList.
        return rowFieldList.stream().filter(field -> !field.isDependField() && !transposed.contains(field.getUniqueKey()))
                .collect(Collectors.toList());
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public Long getAnObjRelId() {
        return anObjRelId;
    }

    public void setAnObjRelId(Long anObjRelId) {
        this.anObjRelId = anObjRelId;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public List<ReportField> getRowFieldList() {
        return rowFieldList;
    }

    public void setRowFieldList(List<ReportField> rowFieldList) {
        this.rowFieldList = rowFieldList;
    }

    public List<ReportField> getColumnFieldList() {
        return columnFieldList;
    }

    public void setColumnFieldList(List<ReportField> columnFieldList) {
        this.columnFieldList = columnFieldList;
    }

    public List<TransposeConfigInfo> getTransposeConfigInfoList() {
        return transposeConfigInfoList;
    }

    public void setTransposeConfigInfoList(List<TransposeConfigInfo> transposeConfigInfoList) {
        this.transposeConfigInfoList = transposeConfigInfoList;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public List<RptMetaFieldMap> getStoreFieldMapList() {
        return storeFieldMapList;
    }

    public void setStoreFieldMapList(List<RptMetaFieldMap> storeFieldMapList) {
        this.storeFieldMapList = storeFieldMapList;
    }

    public boolean isAnObjPivot() {
        return anObjPivot;
    }

    public void setAnObjPivot(boolean anObjPivot) {
        this.anObjPivot = anObjPivot;
    }

    public Object getAnObjPivotService() {
        return anObjPivotService;
    }

    public void setAnObjPivotService(Object anObjPivotService) {
        this.anObjPivotService = anObjPivotService;
    }

    public boolean isRecordCalRecord() {
        return recordCalRecord;
    }

    public void setRecordCalRecord(boolean recordCalRecord) {
        this.recordCalRecord = recordCalRecord;
    }

    public boolean isConcurrencyLimit() {
        return concurrencyLimit;
    }

    public void setConcurrencyLimit(boolean concurrencyLimit) {
        this.concurrencyLimit = concurrencyLimit;
    }

    public boolean isRouteByBigData() {
        return routeByBigData;
    }

    public void setRouteByBigData(boolean routeByBigData) {
        this.routeByBigData = routeByBigData;
    }

    public boolean isExportOp() {
        return exportOp;
    }

    public void setExportOp(boolean exportOp) {
        this.exportOp = exportOp;
    }

    public CostTimeHelper getCostTimeHelper() {
        return costTimeHelper;
    }

    public void setCostTimeHelper(CostTimeHelper costTimeHelper) {
        this.costTimeHelper = costTimeHelper;
    }

    @Override
    public String toString() {
        // Only the identity, type, field lists, org summary and two switches are printed.
        // Transpositions, store columns, pivot, record, export and the timer are left out.
        return "ReportCalculateInfo{reportId=" + reportId + ", anObjRelId=" + anObjRelId + ", reportType=" + reportType
                + ", rowFieldList=" + rowFieldList + ", columnFieldList=" + columnFieldList + ", adminOrgSummaryInfo="
                + adminOrgSummaryInfo + ", routeByBigData=" + routeByBigData + ", concurrencyLimit=" + concurrencyLimit + '}';
    }
}
