/*
 * Carries every input of one report query. That means the report configuration, three lists of
 * QFilter conditions (where, on and pre-index), paging by start and limit, organisation summary
 * settings, cache, export and engine-routing flags, sort and after-key state keyed by Integer, and
 * a batch of master-table ids. Callers fill it through constructors and setters, and the query
 * code reads it back through the getters. The only derived value is styleMap, which getStyleMap
 * rebuilds from the configuration's rows on every call. The object is Serializable, but styleMap
 * is transient and comes back null after deserialization until getStyleMap or setStyleMap fills
 * it.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;

public class ReportQueryParamInfo implements Serializable {

    private static final long serialVersionUID = 2722008718544421079L;

    private ReportManageConfigInfo reportManageConfigInfo;
    /**
     * The three filter lists start as empty lists with room for ten, so callers can add to them
     * without a null check. The constructors that take qFilterList replace whereQFilter with the
     * caller's list, which may be null.
     */
    private List<QFilter> whereQFilter = Lists.newArrayListWithCapacity(10);
    private List<QFilter> onQFilter = Lists.newArrayListWithCapacity(10);
    private List<QFilter> preIdxQFilter = Lists.newArrayListWithCapacity(10);// 前置索引过滤条件
    private AdminOrgSummaryInfo adminOrgSummaryInfo;
    /**
     * start and limit stay 0 unless a paging constructor or a setter supplies them.
     */
    private int start;
    private int limit;
    private String pageId;// 页面id
    private boolean fromCache;
    private long userDispScmId;// 当前登录用户对应的展示方案id
    /**
     * Defaults to true, unlike the other boolean flags, which start false.
     */
    private boolean algoXDetailOptimize = true;
    private boolean routeByBigData;// 当前报表是否需要路由大数据引擎
    private boolean exportOp;
    /**
     * Transient, so it is never serialized. It holds whatever setStyleMap stored or the last map
     * built by getStyleMap.
     */
    private transient Map<String/* numberAlias */, List<ReportStyleMapInfo>> styleMap;
    private String chartType;

    private boolean algoX = false;
    private boolean isTransferField = false; // 是否需要转译字段名称的标识
    private boolean isDataStore = false;

    // 报表中心打开方式
    private String reportCenterOpenFrom;
    // 当前报表订阅信息记录的id
    private Long mySubscribeId;
    // 当前报表分享信息的id
    private Long shareId;
    /**
     * These two maps and esLimit are only stored and returned here. Nothing in this class reads
     * them, and they stay null and 0 until set.
     */
    private Map<Integer, Object[]> objSortValueMap;
    private Map<Integer, Map<String, Object>> afterKeyMap;
    private int esLimit;

    private boolean recordCalRecord;// 是否记录计算记录
    private boolean concurrencyLimit;// 是否需要控制并发次数

    private boolean queryCache;

    public int getEsLimit() {
        return esLimit;
    }

    public void setEsLimit(int esLimit) {
        this.esLimit = esLimit;
    }

    public Map<Integer, Object[]> getObjSortValueMap() {
        return objSortValueMap;
    }

    public void setObjSortValueMap(Map<Integer, Object[]> objSortValueMap) {
        this.objSortValueMap = objSortValueMap;
    }

    public Map<Integer, Map<String, Object>> getAfterKeyMap() {
        return afterKeyMap;
    }

    public void setAfterKeyMap(Map<Integer, Map<String, Object>> afterKeyMap) {
        this.afterKeyMap = afterKeyMap;
    }

    public boolean isDataStore() {
        return isDataStore;
    }

    public void setDataStore(boolean dataStore) {
        isDataStore = dataStore;
    }

    public boolean isTransferField() {
        return isTransferField;
    }

    public void setTransferField(boolean transferField) {
        isTransferField = transferField;
    }


    public ReportQueryParamInfo() {
    }

    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    /**
     * The filter list is kept by reference, so conditions the caller adds to it afterwards are
     * seen by this object too.
     */
    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, List<QFilter> qFilterList, int start, int limit) {
        this.reportManageConfigInfo = reportManageConfigInfo;
        this.whereQFilter = qFilterList;
        this.start = start;
        this.limit = limit;
    }

    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, List<QFilter> qFilterList, int start, int limit, AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
        this.whereQFilter = qFilterList;
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.start = start;
        this.limit = limit;
    }

    /**
     * Fullest constructor. It sets paging, organisation summary, page id and the cache flag in one
     * call, and leaves onQFilter and preIdxQFilter at their empty defaults.
     */
    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, List<QFilter> qFilterList, AdminOrgSummaryInfo adminOrgSummaryInfo, int start, int limit, String pageId, boolean fromCache) {
        this.reportManageConfigInfo = reportManageConfigInfo;
        this.whereQFilter = qFilterList;
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.start = start;
        this.limit = limit;
        this.pageId = pageId;
        this.fromCache = fromCache;
    }
    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }

    public void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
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

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public boolean getFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public long getUserDispScmId() {
        return userDispScmId;
    }

    public void setUserDispScmId(long userDispScmId) {
        this.userDispScmId = userDispScmId;
    }

    public boolean getQueryCache() {
        return queryCache;
    }

    public void setQueryCache(boolean queryCache) {
        this.queryCache = queryCache;
    }

    public boolean getAlgoX() {
        return algoX;
    }

    public void setAlgoX(boolean algoX) {
        this.algoX = algoX;
    }

    public List<QFilter> getWhereQFilter() {
        return whereQFilter;
    }

    public void setWhereQFilter(List<QFilter> whereQFilter) {
        this.whereQFilter = whereQFilter;
    }

    public List<QFilter> getOnQFilter() {
        return onQFilter;
    }

    public void setOnQFilter(List<QFilter> onQFilter) {
        this.onQFilter = onQFilter;
    }

    public List<QFilter> getPreIdxQFilter() {
        return preIdxQFilter;
    }

    public void setPreIdxQFilter(List<QFilter> preIdxQFilter) {
        this.preIdxQFilter = preIdxQFilter;
    }

    public boolean getRouteByBigData() {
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

    public Map<String, List<ReportStyleMapInfo>> getStyleMap() {
        // Requires reportManageConfigInfo to be set, because getRows is called on it before
        // anything else. With null or empty rows, nothing is rebuilt and the stored map is
        // returned as it is, possibly null.
        if (!CollectionUtils.isEmpty(reportManageConfigInfo.getRows())) {
            // Builds a new map on each call that has rows, so a map given earlier to setStyleMap
            // is discarded and replaced.
            this.styleMap = new HashMap<>(reportManageConfigInfo.getRows().size());
            for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
                // Merged rows add an entry for every field that ReportManageService.recursive
                // hands to the callback from the row's child fields. Unmerged rows add only their
                // group-name field. For example, an unmerged row with group alias "x" followed by
                // a merged row gives a map holding "x" plus one key per visited child alias. If
                // two fields share an alias, the later put overwrites the earlier one.
                if (rowFieldInfo._isMerge()) {
                    ReportManageService.recursive(rowFieldInfo._getChildFields(), fieldInfo -> styleMap.put(fieldInfo.getNumberAlias(), fieldInfo.getStyleMaps()));
                } else {
                    styleMap.put(rowFieldInfo.getGroupName().getNumberAlias(), rowFieldInfo.getGroupName().getStyleMaps());
                }
            }
        }
        return this.styleMap;
    }

    public void setStyleMap(Map<String, List<ReportStyleMapInfo>> styleMap) {
        this.styleMap = styleMap;
    }

    public boolean getAlgoXDetailOptimize() {
        return algoXDetailOptimize;
    }

    public void setAlgoXDetailOptimize(boolean algoXDetailOptimize) {
        this.algoXDetailOptimize = algoXDetailOptimize;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getReportCenterOpenFrom() {
        return reportCenterOpenFrom;
    }

    public void setReportCenterOpenFrom(String reportCenterOpenFrom) {
        this.reportCenterOpenFrom = reportCenterOpenFrom;
    }

    public Long getMySubscribeId() {
        return mySubscribeId;
    }

    public void setMySubscribeId(Long mySubscribeId) {
        this.mySubscribeId = mySubscribeId;
    }

    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    /**
     * queryKey and the master-table fields below default to null and are only stored and returned
     * here, for batching work over master-table ids.
     */
    private String queryKey;
    private List<Object> masterIdBatch;  // 一批主表ID
    private String masterPkFieldAlias;   // 主表主键字段别名
    private String masterPkType;        // 主表主键字段类型

    public String getQueryKey() {
        return queryKey;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }

    public List<Object> getMasterIdBatch() {
        return masterIdBatch;
    }

    public void setMasterIdBatch(List<Object> masterIdBatch) {
        this.masterIdBatch = masterIdBatch;
    }

    public String getMasterPkFieldAlias() {
        return masterPkFieldAlias;
    }

    public void setMasterPkFieldAlias(String masterPkFieldAlias) {
        this.masterPkFieldAlias = masterPkFieldAlias;
    }

    public String getMasterPkType() {
        return masterPkType;
    }

    public void setMasterPkType(String masterPkType) {
        this.masterPkType = masterPkType;
    }

    private String masterEntityNumber;   // 主表编码

    public String getMasterEntityNumber() {
        return masterEntityNumber;
    }

    public void setMasterEntityNumber(String masterEntityNumber) {
        this.masterEntityNumber = masterEntityNumber;
    }

    /**
     * Defaults to true and, like the master fields, is only carried through accessors.
     */
    private boolean enableMasterIdCursor = true;

    public boolean isEnableMasterIdCursor() {
        return enableMasterIdCursor;
    }

    public void setEnableMasterIdCursor(boolean enableMasterIdCursor) {
        this.enableMasterIdCursor = enableMasterIdCursor;
    }

    @Override
    public String toString() {
        // Prints the stored styleMap field without rebuilding it, so the output shows null until
        // getStyleMap or setStyleMap has run. queryKey, masterEntityNumber and
        // enableMasterIdCursor are not included.
        return "ReportQueryParamInfo{" +
                "reportManageConfigInfo=" + reportManageConfigInfo +
                ", whereQFilter=" + whereQFilter +
                ", onQFilter=" + onQFilter +
                ", preIdxQFilter=" + preIdxQFilter +
                ", adminOrgSummaryInfo=" + adminOrgSummaryInfo +
                ", start=" + start +
                ", limit=" + limit +
                ", pageId='" + pageId + '\'' +
                ", fromCache=" + fromCache +
                ", userDispScmId=" + userDispScmId +
                ", algoXDetailOptimize=" + algoXDetailOptimize +
                ", routeByBigData=" + routeByBigData +
                ", exportOp=" + exportOp +
                ", styleMap=" + styleMap +
                ", chartType='" + chartType + '\'' +
                ", isTransferField=" + isTransferField +
                ", isDataStore=" + isDataStore +
                ", reportCenterOpenFrom='" + reportCenterOpenFrom + '\'' +
                ", mySubscribeId=" + mySubscribeId +
                ", shareId=" + shareId +
                ", objSortValueMap=" + objSortValueMap +
                ", afterKeyMap=" + afterKeyMap +
                ", esLimit=" + esLimit +
                ", recordCalRecord=" + recordCalRecord +
                ", concurrencyLimit=" + concurrencyLimit +
                ", queryCache=" + queryCache +
                ", algoX=" + algoX +
                ", masterPkFieldAlias='" + masterPkFieldAlias + '\'' +
                ", masterPkType='" + masterPkType + '\'' +
                ", masterIdBatch=" + masterIdBatch +
                '}';
    }
}
