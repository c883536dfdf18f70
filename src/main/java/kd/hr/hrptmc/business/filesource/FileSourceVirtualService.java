/*
 * Serves a virtual report entity from one physical table on the "hr" database route, building the
 * SQL text by hand and returning the results as DataSets. The table is looked up once per instance
 * from the virtual entity id and then cached. Report filters become the where clause. The sort map
 * drives both the order by and the left joins to t_hrptmc_fsenum that give custom enum ordering.
 * Summary queries first fetch a page of distinct group tuples, then fetch every detail row for
 * those tuples. Detail and summary rows are copied into lists, tagged with a rptdbsortidx column
 * that records read order, and rebuilt as DataSets.
 */
package kd.hr.hrptmc.business.filesource;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.db.pktemptable.PKTempTable;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hbp.business.service.complexobj.util.DataTypeConvertUtil;
import kd.hr.hbp.business.service.query.util.QFilterUtilHR;
import kd.hr.hbp.business.virtulentity.IVirtualEntityService;
import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;
import kd.hr.hbp.common.enums.query.KsqlJoinHint;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.virtulentity.SummaryQueryResultInfo;
import kd.hr.hbp.common.model.virtulentity.TotalRowValueInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualFieldInfo;
import kd.hr.hbp.common.model.virtulentity.dimvalue.DimensionValueInfo;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.datastore.physicaltable.model.AnObjFileSourceDataStoreTableBo;

import org.apache.commons.collections.CollectionUtils;

/**
 * 文件取数实现类
 */
public class FileSourceVirtualService implements IVirtualEntityService {

    private static final Log LOGGER = LogFactory.getLog(FileSourceVirtualService.class);

    /**
     * Cached data store table, filled by the first getDataStoreTable call and reused by every
     * later call on this instance, whatever entity those later query params name.
     */
    private AnObjFileSourceDataStoreTableBo dataStoreTableBo = null;

    @Override
    public VirtualConfigInfo getVirtualConfig() {
        // The field sort and custom sort flags are met by getOrderBy and getCustomOrder, and the
        // total row flag by getTotalRow.
        VirtualConfigInfo virtualConfigInfo = new VirtualConfigInfo();
        // 筛选中是否使用组织树
        virtualConfigInfo.setOrgTree(false);
        // 是否支持自定义排序
        virtualConfigInfo.setCustomSort(true);
        // 是否支持字段排序
        virtualConfigInfo.setFieldSort(true);
        // 是否支持分析区查询合计行
        virtualConfigInfo.setTotalRow(true);
        // 是否支持历史日期查询
        virtualConfigInfo.setHisDateQuery(true);
        return virtualConfigInfo;
    }

    @Override
    public DataSet getDetailReportData(VirtualEntityQueryParamInfo queryParamInfo) {
        // filter
        List<QFilter> qFilters = getFilters(queryParamInfo);
        // order by
        String orderBy = getOrderBy(queryParamInfo, false);
        // Must be built from the same sort map as orderBy. Both number the custom sort aliases
        // custom_sort0, custom_sort1, ... in map order, so the order by only resolves against the
        // joins created here.
        String leftJoin = getCustomOrder(queryParamInfo);
        // query
        DataSet dataSet = queryDetailData(queryParamInfo, qFilters, leftJoin, orderBy);
        // The field list is taken before conversion because dataSetToListMapAndAddOrderField
        // appends rptdbsortidx to it, and the rebuilt DataSet needs that extra column in its
        // schema.
        List<Field> fieldList = Arrays.stream(dataSet.getRowMeta().getFields()).collect(Collectors.toList());
        // convert
        List<Map<String, Object>> dataSetMap = dataSetToListMapAndAddOrderField(fieldList, dataSet);
        // The source DataSet has been fully read into dataSetMap by now, so it can be closed
        // before the in-memory copy is turned back into a DataSet.
        dataSet.close();
        dataSet = DataSetTransUtil.listToDataset(dataSetMap, fieldList);
        return dataSet;
    }

    @Override
    public SummaryQueryResultInfo getSummaryReportData(VirtualEntityQueryParamInfo queryParamInfo) {
        // filter
        List<QFilter> qFilters = getFilters(queryParamInfo);
        // group by
        List<VirtualFieldInfo> groupFields = queryParamInfo.getSelectedFieldInfoList().stream()
            .filter(VirtualFieldInfo::isGroupField).collect(Collectors.toList());
        // 分组字段编码列表(有序)
        List<String> groupFieldNumberSet = groupFields.stream().map(VirtualFieldInfo::getNumber).collect(Collectors.toList());
        // getGroupBy appends any sort keys missing from groupFieldNumberSet to that same list, so
        // dimFields below selects the group fields plus the sort fields; e.g. group [dept] with
        // sort {grade: asc} yields "group by dept,grade" and dimFields "dept,grade".
        String groupBy = getGroupBy(groupFields, groupFieldNumberSet, queryParamInfo);
        // order by
        String orderBy = getOrderBy(queryParamInfo, HRStringUtils.isNotEmpty(groupBy));
        String leftJoin = getCustomOrder(queryParamInfo);

        // 筛选出维度
        String dimFields = String.join(",", groupFieldNumberSet);
        // query
        AnObjFileSourceDataStoreTableBo dataStoreTable = getDataStoreTable(queryParamInfo);
        List<Map<String, Object>> dimListMap;
        // Paging applies to the grouped query, so a page holds up to limit distinct dimension
        // tuples starting at start, not a fixed number of detail rows.
        if (queryParamInfo.getLimit() > 0) {
            try (DataSet dimDataSet = queryData(dataStoreTable.getTableName(), qFilters, leftJoin, orderBy, groupBy, dimFields, queryParamInfo.getLimit(), queryParamInfo.getStart())) {
                dimListMap = dataSetToListMap(dimDataSet);
            }

        } else {
            try (DataSet dimDataSet = queryData(dataStoreTable.getTableName(), qFilters, leftJoin, orderBy, groupBy, dimFields)) {
                dimListMap = dataSetToListMap(dimDataSet);
            }
        }

        // 根据维度值生成查询指标数据的过滤条件
        List<QFilter> dimQFilters = generateQFilterByDimValue(dimListMap, queryParamInfo);
        // Report filters are added to the dimension filters so the detail rows still honour the
        // user's report conditions.
        dimQFilters.addAll(qFilters);

        // Recomputed without grouping because the detail query below has no group by, so custom
        // sort columns must appear plain rather than inside max().
        orderBy = getOrderBy(queryParamInfo, false);
        String selectedFields = queryParamInfo.getSelectedFieldInfoList().stream().map(VirtualFieldInfo::getNumber).collect(Collectors.joining(","));

        List<Field> fieldList;
        List<Map<String, Object>> dataSetMap;
        // Fetches every selected field, with no limit, for all rows matching the page's per-field
        // dimension values; these filters can also admit rows from value combinations that are not
        // on the page.
        try (DataSet dataSet = queryData(dataStoreTable.getTableName(), dimQFilters, leftJoin, orderBy, null, selectedFields)) {
            fieldList = Arrays.stream(dataSet.getRowMeta().getFields()).collect(Collectors.toList());
            dataSetMap = dataSetToListMapAndAddOrderField(fieldList, dataSet);
        }
        // 过滤掉与维度组合不匹配的数据
        List<Map<String, Object>> result = filterByDimTuple(dataSetMap, dimListMap);
        DataSet dataset = DataSetTransUtil.listToDataset(result, fieldList);

        SummaryQueryResultInfo summaryQueryResultInfo = new SummaryQueryResultInfo();
        summaryQueryResultInfo.setDataSet(dataset);
        // The DataSet already holds every detail row of the requested groups, so it is marked as
        // the complete result.
        summaryQueryResultInfo.setAllData(true);
        return summaryQueryResultInfo;
    }

    @Override
    public List<List<DimensionValueInfo>> getSummaryReportColumnDimensionData(VirtualEntityQueryParamInfo queryParamInfo) {
        List<List<DimensionValueInfo>> dimValues = Lists.newArrayListWithCapacity(10);
        List<VirtualFieldInfo> columnDimensionList = queryParamInfo.getColumnDimensionList();
        // With no column dimensions configured, an empty list is returned without querying the
        // database.
        if (columnDimensionList == null || columnDimensionList.isEmpty()) {
            return dimValues;
        }
        AnObjFileSourceDataStoreTableBo dataStoreTable = getDataStoreTable(queryParamInfo);
        List<QFilter> qFilters = getFilters(queryParamInfo);
        String orderBy = getOrderBy(queryParamInfo, false);
        String leftJoin = getCustomOrder(queryParamInfo);
        // 筛选出维度
        String colFields = columnDimensionList.stream().map(VirtualFieldInfo::getNumber).collect(Collectors.joining(","));
        // Runs without group by or paging, so one row comes back per matching detail row, and
        // duplicate tuples are removed in memory below.
        try (DataSet dimDataSet = queryData(dataStoreTable.getTableName(), qFilters, leftJoin, orderBy, null, colFields)) {
            String[] fieldNames = dimDataSet.getRowMeta().getFieldNames();
            // 查询按明细行返回, 相同的维度值组合只保留第一次出现的
            Set<List<String>> dimTuples = new HashSet<>(16);
            for (Row row : dimDataSet) {
                List<DimensionValueInfo> dimensionValueInfoList = Lists.newArrayListWithExpectedSize(fieldNames.length);
                List<String> dimTuple = new ArrayList<>(fieldNames.length);
                for (String fieldName : fieldNames) {
                    DimensionValueInfo info = new DimensionValueInfo();
                    // Values are read as strings, so each dimension value's id and name are the
                    // same text.
                    String value = row.getString(fieldName);
                    info.setId(value);
                    info.setName(value);
                    dimensionValueInfoList.add(info);
                    dimTuple.add(value);
                }
                // The HashSet compares tuple lists element by element and keeps only the first
                // occurrence, so the output order follows the SQL order of first appearance.
                if (dimTuples.add(dimTuple)) {
                    dimValues.add(dimensionValueInfoList);
                }
            }

        }
        return dimValues;
    }

    @Override
    public TotalRowValueInfo getTotalRow(VirtualEntityQueryParamInfo queryParamInfo) {
        // The total row is built from the detail dataset with the same query params, so a positive
        // limit and start in them also bound the rows it covers.
        DataSet detailData = getDetailReportData(queryParamInfo);
        return new TotalRowValueInfo(detailData, true);
    }

    @Override
    public Long getTotalCount(VirtualEntityQueryParamInfo queryParamInfo) {
        AnObjFileSourceDataStoreTableBo dataStoreTable = getDataStoreTable(queryParamInfo);
        String tableName = dataStoreTable.getTableName();
        // Counting uses no left join and no order by, since neither changes the number of rows.
        DBRoute dbRoute = DBRoute.of("hr");

        // filter
        List<QFilter> qFilters = getFilters(queryParamInfo);
        // group by
        List<VirtualFieldInfo> groupFields = queryParamInfo.getSelectedFieldInfoList().stream()
            .filter(VirtualFieldInfo::isGroupField).collect(Collectors.toList());
        // 分组字段编码列表(有序)
        List<String> groupFieldNumberSet = groupFields.stream().map(VirtualFieldInfo::getNumber).collect(Collectors.toList());
        // Group fields are extended with sort fields exactly as in getSummaryReportData, so the
        // count matches the tuples the summary pages over.
        String groupBy = getGroupBy(groupFields, groupFieldNumberSet, queryParamInfo);

        // A grouped count(*) returns one row per group, so the rows are counted instead of reading
        // the value; e.g. three groups give three rows and a result of 3.
        if (HRStringUtils.isNotEmpty(groupBy)) {
            String whereGroupByAndOrderBy = getWhereGroupByAndOrderBy(qFilters, groupBy, null, dbRoute);
            String querySql = String.format("select count(*) from %s %s", tableName, whereGroupByAndOrderBy);
            LOGGER.info("FileSourceVirtualService getTotalCount Sql: {}", querySql);
            return HRDBUtil.query(dbRoute, querySql, new Object[]{}, resultSet -> {
                long result = 0L;
                while (resultSet.next()) {
                    result += 1L;
                }
                return result;
            });
        } else {
            // Without grouping, count(*) returns a single row holding the total; an empty result
            // set leaves 0.
            String whereGroupByAndOrderBy = getWhereGroupByAndOrderBy(qFilters, null, null, dbRoute);
            String querySql = String.format("select count(*) from %s %s", tableName, whereGroupByAndOrderBy);
            LOGGER.info("FileSourceVirtualService getTotalCount Sql: {}", querySql);
            return HRDBUtil.query(dbRoute, querySql, new Object[]{}, resultSet -> {
                long result = 0L;
                while (resultSet.next()) {
                    result = resultSet.getLong(1);
                }
                return result;
            });
        }
    }

    @Override
    public List<OrderField> getOrderFields() {
        List<OrderField> orderFields = Lists.newArrayListWithExpectedSize(1);
        // Declares the synthetic rptdbsortidx column as an ascending integer sort field;
        // dataSetToListMapAndAddOrderField fills it with each row's zero-based read position.
        orderFields.add(new OrderField("rptdbsortidx", "rptdbsortidx", DataTypeEnum.INTEGER, "asc", true));
        return orderFields;
    }

    /**
     * 获取所有虚拟字段
     */
    @Override
    public DynamicObjectCollection getAllVirtualFieldCollection() {
        // Adds no fields of its own; the interface default supplies the collection.
        return IVirtualEntityService.super.getAllVirtualFieldCollection();
    }


    /**
     * 分页查询明细数据
     *
     * @param queryParamInfo queryParamInfo
     * @param qFilters       qFilters
     * @param orderBy        orderBy
     * @return DataSet
     */
    private DataSet queryDetailData(VirtualEntityQueryParamInfo queryParamInfo, List<QFilter> qFilters, String leftJoin, String orderBy) {
        AnObjFileSourceDataStoreTableBo dataStoreTable = getDataStoreTable(queryParamInfo);
        // Selected field numbers are used verbatim as SQL column names.
        String selectedFields = queryParamInfo.getSelectedFieldInfoList().stream().map(VirtualFieldInfo::getNumber).collect(Collectors.joining(","));
        DataSet dimDataSet;
        // A limit of zero or less means no paging, so every row passing the filters is read.
        if (queryParamInfo.getLimit() > 0) {
            dimDataSet = queryData(dataStoreTable.getTableName(), qFilters, leftJoin, orderBy, null, selectedFields, queryParamInfo.getLimit(), queryParamInfo.getStart());
        } else {
            dimDataSet = queryData(dataStoreTable.getTableName(), qFilters, leftJoin, orderBy, null, selectedFields);
        }
        return dimDataSet;
    }

    /**
     * 查询单表数据
     *
     * @param tableName      tableName
     * @param qFilters       qFilters
     * @param groupBy        groupBy
     * @param orderBy        orderBy
     * @param selectedFields selectedFields
     * @return DataSet
     */
    private DataSet queryData(String tableName, List<QFilter> qFilters, String leftJoin, String orderBy, String groupBy, String selectedFields) {
        // leftJoin must be an empty string, not null, when there are no custom sorts, since it is
        // formatted straight into the SQL; e.g. "select a,b from T  where x order by a asc".
        DBRoute dbRoute = DBRoute.of("hr");
        // query
        String whereGroupByAndOrderBy = getWhereGroupByAndOrderBy(qFilters, groupBy, orderBy, dbRoute);
        String querySql = String.format("select %s from %s %s %s", selectedFields, tableName, leftJoin, whereGroupByAndOrderBy);
        LOGGER.info("FileSourceVirtualService queryData Sql: {}", querySql);
        return HRDBUtil.queryDataSet("FileSourceVirtualService_queryDetailData", dbRoute, querySql, new Object[]{});
    }

    /**
     * 查询单表数据
     *
     * @param tableName      tableName
     * @param qFilters       qFilters
     * @param groupBy        groupBy
     * @param orderBy        orderBy
     * @param selectedFields selectedFields
     * @return DataSet
     */
    private DataSet queryData(String tableName, List<QFilter> qFilters, String leftJoin, String orderBy, String groupBy, String selectedFields, int limit, int start) {
        DBRoute dbRoute = DBRoute.of("hr");
        // query
        String whereGroupByAndOrderBy = getWhereGroupByAndOrderBy(qFilters, groupBy, orderBy, dbRoute);
        // Pages on the database side with the top form, writing limit before start.
        String querySql = String.format("select top %s,%s %s from %s %s %s", limit, start, selectedFields, tableName, leftJoin, whereGroupByAndOrderBy);
        LOGGER.info("FileSourceVirtualService queryData Sql: {}", querySql);
        return HRDBUtil.queryDataSet("FileSourceVirtualService_queryDetailData", dbRoute, querySql, new Object[]{});
    }

    /**
     * 获取数据表
     *
     * @param queryParamInfo queryParamInfo
     * @return AnObjFileSourceDataStoreTableBo
     */
    private AnObjFileSourceDataStoreTableBo getDataStoreTable(VirtualEntityQueryParamInfo queryParamInfo) {
        // Returns the cached table without checking whether queryParamInfo names the same virtual
        // entity.
        if (dataStoreTableBo != null) {
            return dataStoreTableBo;
        }
        // 虚拟实体
        VirtualEntityInfo virtualEntityInfo = queryParamInfo.getVirtualEntityInfo();
        Long virtualObjectId = virtualEntityInfo.getId();
        // 表名
        dataStoreTableBo = FileSourceTableMsgService.getInstance().queryTableMsgBoByVirtualObj(virtualObjectId);
        return dataStoreTableBo;
    }

    /**
     * 获取groupBy
     *
     * @param groupFields      groupFields
     * @param groupFieldNumber groupFieldNumber
     * @param queryParamInfo   queryParamInfo
     * @return groupBy
     */
    private String getGroupBy(List<VirtualFieldInfo> groupFields, List<String> groupFieldNumber, VirtualEntityQueryParamInfo queryParamInfo) {
        String groupBy = "";
        // With no group fields the result is an empty string and groupFieldNumber is left
        // untouched.
        if (!groupFields.isEmpty()) {
            List<String> orderByFieldNumSet = getOrderByFieldNumList(queryParamInfo);
            for (String orderByFieldNum : orderByFieldNumSet) {
                // Sort keys are appended in place to the caller's list, skipping ones already
                // present, because a grouped query may only order by grouped columns; callers read
                // the extended list afterwards.
                if (!groupFieldNumber.contains(orderByFieldNum)) {
                    groupFieldNumber.add(orderByFieldNum);
                }
            }
            groupBy = "group by " + String.join(",", groupFieldNumber);
        }
        return groupBy;
    }

    /**
     * 拼接where/groupBy/orderBy
     *
     * @param qFilters filters
     * @param groupBy  groupBy
     * @param orderBy  orderBy
     * @param dbRoute  dbRoute
     * @return A String
     */
    private String getWhereGroupByAndOrderBy(List<QFilter> qFilters, String groupBy, String orderBy, DBRoute dbRoute) {
        // where
        StringBuilder whereSqlBuilder = new StringBuilder();
        Map<String, PKTempTable> tmpTableMap = Maps.newHashMapWithExpectedSize(16);
        // Null entries are skipped; the rest are rendered to SQL and joined with " and ".
        for (QFilter filter : qFilters) {
            if (filter != null) {
                String sqlStr = QFilterUtilHR.toQFilterString(filter, true, true, tmpTableMap, dbRoute, 1000);
                if (whereSqlBuilder.length() > 0) {
                    whereSqlBuilder.append(" and ");
                }
                whereSqlBuilder.append(sqlStr);
            }
        }
        // where/groupBy/orderBy
        String result = "";
        // Each part is added only when present, so with no filters, grouping or sort the result is
        // empty; e.g. two filters, a group and a sort give "where f1 and f2 group by dept order by
        // dept asc".
        if (whereSqlBuilder.length() > 0) {
            result += "where " + whereSqlBuilder;
        }
        if (HRStringUtils.isNotEmpty(groupBy)) {
            result += " " + groupBy;
        }
        if (HRStringUtils.isNotEmpty(orderBy)) {
            result += " " + orderBy;
        }
        return result;
    }

    /**
     * dataSet转List<Map<String, Object>>,key为字段名(字段编码)
     *
     * @param dimDataSet dimDataSet
     * @return List<Map < String, Object>>
     */
    private List<Map<String, Object>> dataSetToListMap(DataSet dimDataSet) {
        List<Map<String, Object>> dimListMap = Lists.newArrayListWithCapacity(10);
        String[] fieldNames = dimDataSet.getRowMeta().getFieldNames();
        // Iterating consumes the DataSet's rows; closing it is left to the caller.
        for (Row row : dimDataSet) {
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            for (String fieldName : fieldNames) {
                dataMap.put(fieldName, row.get(fieldName));
            }
            dimListMap.add(dataMap);
        }
        return dimListMap;
    }

    private List<Map<String, Object>> dataSetToListMapAndAddOrderField(List<Field> fieldList, DataSet dimDataSet) {

        // The extra field is appended to the caller's fieldList in place, so the caller's later
        // listToDataset call includes it in the schema.
        Field sortNumField = new Field("rptdbsortidx", DataType.IntegerType);
        fieldList.add(sortNumField);

        List<Map<String, Object>> dimListMap = Lists.newArrayListWithCapacity(10);
        int index = 0;
        // index counts rows in read order, 0 for the first row, 1 for the second and so on, which
        // keeps the SQL order after the rebuild.
        for (Row row : dimDataSet) {
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            for (Field field : fieldList) {

                // The synthetic field is not a column of the row, so it takes the counter instead
                // of a row lookup.
                if (HRStringUtils.equals(field.getName(), "rptdbsortidx")) {
                    dataMap.put(field.getName(), index);
                } else {
                    dataMap.put(field.getName(), row.get(field.getName()));
                }
            }
            dimListMap.add(dataMap);
            index++;
        }
        return dimListMap;
    }

    /**
     * 获取过虑条件
     *
     * @param queryParamInfo queryParamInfo
     * @return QFilters
     */
    private List<QFilter> getFilters(VirtualEntityQueryParamInfo queryParamInfo) {
        // A new list is returned on every call, so callers may add to it without changing the
        // query params; an absent or empty report filter list yields an empty list.
        List<QFilter> qFilterList = new ArrayList<>(10);
        // 报表过滤条件
        List<QFilter> reportFilterList = queryParamInfo.getReportFilterList();
        if (reportFilterList != null && !reportFilterList.isEmpty()) {
            qFilterList.addAll(reportFilterList);
        }
        return qFilterList;
    }

    private List<String> getOrderByFieldNumList(VirtualEntityQueryParamInfo queryParamInfo) {
        List<String> orderByFieldNumSet = Lists.newArrayListWithCapacity(10);
        // sort
        LinkedHashMap<String, String> sortFieldsMap = queryParamInfo.getSortFieldsMap();
        // sortFieldsMap is iterated directly, so it must be non-null; keys come back in the map's
        // insertion order.
        for (Map.Entry<String, String> entry : sortFieldsMap.entrySet()) {
            orderByFieldNumSet.add(entry.getKey());
        }
        return orderByFieldNumSet;
    }

    /**
     * 获取排序条件
     *
     * @param queryParamInfo queryParamInfo
     * @return orderBy
     */
    private String getOrderBy(VirtualEntityQueryParamInfo queryParamInfo, boolean hasGroupBy) {
        StringBuilder orderBySb = new StringBuilder();
        // sort
        LinkedHashMap<String, String> sortFieldsMap = queryParamInfo.getSortFieldsMap();
        int index = 0;
        // Example: {name: asc, level: custom, dept: desc} gives "order by name
        // asc,custom_sort0.findex,dept desc", or with grouping "order by name
        // asc,max(custom_sort0.findex),dept desc".
        for (Map.Entry<String, String> entry : sortFieldsMap.entrySet()) {
            // index counts only custom entries, matching the alias numbering in getCustomOrder.
            if (HRStringUtils.equals(entry.getValue(), "custom")) {
                // 自定义序排序
                String customTbAlias = "custom_sort" + index;
                // 存在group by时,order by也只能是show字段或聚合函数中的字段
                if (hasGroupBy) {
                    orderBySb.append("max(").append(customTbAlias).append(".").append("findex").append(")").append(',');
                } else {
                    // Custom entries carry no direction, so they sort in the database's default
                    // ascending order by the enum's findex.
                    orderBySb.append(customTbAlias).append(".").append("findex").append(',');
                }
                index++;
            } else {
                orderBySb.append(entry.getKey()).append(' ').append(entry.getValue()).append(',');
            }
        }
        // Removes the trailing comma left after the last entry.
        int indexPoint = orderBySb.lastIndexOf(",");
        if (indexPoint != -1) {
            orderBySb.deleteCharAt(indexPoint);
        }
        // An empty sort map yields "", which getWhereGroupByAndOrderBy then omits.
        if (orderBySb.length() > 0) {
            return "order by " + orderBySb;
        } else {
            return "";
        }
    }

    /**
     * 获取排序表联接条件
     *
     * @param queryParamInfo queryParamInfo
     * @return 表联接条件
     */
    private String getCustomOrder(VirtualEntityQueryParamInfo queryParamInfo) {
        // sort
        LinkedHashMap<String, String> sortFieldsMap = queryParamInfo.getSortFieldsMap();
        // Returns "" rather than null when no sort entry is custom, so the result can be formatted
        // into SQL directly.
        if (sortFieldsMap.values().stream().noneMatch(value -> HRStringUtils.equals(value, "custom"))) {
            return "";
        }

        AnObjFileSourceDataStoreTableBo dataStoreTable = getDataStoreTable(queryParamInfo);
        StringBuilder customOrder = new StringBuilder();
        int index = 0;
        for (Map.Entry<String, String> entry : sortFieldsMap.entrySet()) {
            // The alias is computed for every entry but index only advances on custom ones, so the
            // n-th custom entry gets custom_sort(n-1), the same alias getOrderBy uses.
            String customTbAlias = "custom_sort" + index;
            if (HRStringUtils.equals(entry.getValue(), "custom")) {
                // 自定义排序
                customOrder.append(' ')
                    .append(KsqlJoinHint.LEFTJOIN.getJoin()).append(' ')
                    .append("t_hrptmc_fsenum").append(' ')
                    .append(customTbAlias)
                    .append(" ON ")
                    .append(customTbAlias).append('.').append("ftablename").append(" = ").append("'").append(dataStoreTable.getTableName()).append("'")
                    .append(" AND ")
                    .append(customTbAlias).append('.').append("ffieldname").append(" = ").append("'").append(entry.getKey()).append("'")
                    .append(" AND ")
                    .append(customTbAlias).append('.').append("fenum").append(" = ").append(entry.getKey())
                    .append(' ');
                index++;
            }
        }
        return customOrder.toString();
    }

    /**
     * 根据维度获取过滤条件
     *
     * @param dimListMap 维度数据列表
     * @return 过滤条件
     */
    private List<QFilter> generateQFilterByDimValue(List<Map<String, Object>> dimListMap, VirtualEntityQueryParamInfo queryParamInfo) {
        List<QFilter> qFilterList = new ArrayList<>(10);
        // An empty dimension page must produce a condition that matches no rows; otherwise the
        // detail query would fall back to the report filters alone.
        if (CollectionUtils.isEmpty(dimListMap)) {
            qFilterList.add(QFilter.of("1 != 1", new Object[0]));
            return qFilterList;
        }
        // Keys are the selected field numbers; a duplicate number makes toMap throw
        // IllegalStateException.
        Map<String, DataTypeEnum> fieldAliasMap = queryParamInfo.getSelectedFieldInfoList().stream().collect(Collectors.toMap(VirtualFieldInfo::getNumber, VirtualFieldInfo::getFieldValueType));
        // 字段值列表
        Map<String, Set<Object>> dimDataMap = new HashMap<>(16);
        // 值为null的字段,此字段使用is.null过滤
        Set<String> nvlValFieldSet = new HashSet<>(16);
        // Fields that are not in the dimension query are absent from each map and read as null, so
        // they land only in nvlValFieldSet.
        for (Map<String, Object> dimData : dimListMap) {
            for (String fieldAlias : fieldAliasMap.keySet()) {
                Object dataVal = dimData.get(fieldAlias);
                // A field that is null in some tuples is remembered so its in filter can also
                // accept null.
                if (dataVal == null) {
                    nvlValFieldSet.add(fieldAlias);
                } else {
                    Set<Object> dataList = dimDataMap.get(fieldAlias);
                    if (dataList == null) {
                        dataList = new HashSet<>(16);
                    }
                    // 空字符串同时按空格匹配
                    dataList.add(dataVal);
                    // An empty string is also matched by a single space.
                    if ("".equals(dataVal)) {
                        dataList.add(" ");
                    }
                    dimDataMap.put(fieldAlias, dataList);
                }
            }
        }

        // 按字段生成in过滤条件，含空值的字段追加is null条件
        for (Map.Entry<String, Set<Object>> dimDataEntry : dimDataMap.entrySet()) {
            String fieldAlias = dimDataEntry.getKey();
            Set<Object> value = dimDataEntry.getValue();
            if (CollectionUtils.isEmpty(value)) {
                qFilterList.add(QFilter.isNull(fieldAlias));
                nvlValFieldSet.remove(fieldAlias);
            } else {

                // Each value is converted to its stored form, using the field's value type, before
                // it goes into the in list.
                DataTypeEnum valueType = fieldAliasMap.get(fieldAlias);
                Set<Object> dbVals = new HashSet<>(value.size());
                for (Object obj : value) {
                    dbVals.add(DataTypeConvertUtil.toConvertDbStore(valueType, obj));
                }
                QFilter qFilter = new QFilter(fieldAlias, "in", dbVals);
                // Example: dept values A and null give "dept in (A) or dept is null".
                if (nvlValFieldSet.contains(fieldAlias)) {
                    qFilter.or(QFilter.isNull(fieldAlias));
                }
                qFilterList.add(qFilter);
            }
        }
        // Fields that are null in every tuple appear only in nvlValFieldSet and get no condition
        // here; filterByDimTuple still checks them.
        return qFilterList;
    }

    /**
     * 过虑DB中维度组合匹配不到的元组
     *
     * @param listDB     listDB
     * @param dimListMap dimListMap
     * @return List<Map < String, Object>>
     */
    private List<Map<String, Object>> filterByDimTuple(List<Map<String, Object>> listDB, List<Map<String, Object>> dimListMap) {

        // With no dimension tuples nothing is removed; in getSummaryReportData the detail list is
        // already empty in that case because of the 1 != 1 filter.
        if (CollectionUtils.isEmpty(dimListMap)) {
            return listDB;
        }
        // The key order comes from the first tuple's key set and is reused for every tuple and
        // row, so the flattened keys line up.
        Set<String> dimFieldAliasSet = dimListMap.get(0).keySet();
        Set<String> allDimStbCache = new HashSet<>(16);
        for (Map<String, Object> dimData : dimListMap) {
            StringBuilder allDimStb = new StringBuilder();
            for (String dimFieldName : dimFieldAliasSet) {
                Object dimVal = dimData.get(dimFieldName);
                // Each tuple is flattened to the field name followed by the value text for each
                // field, in key set order; e.g. dept=A, grade=1 can become "deptAgrade1", and null
                // becomes "null".
                allDimStb.append(dimFieldName).append(dimVal);
            }
            allDimStbCache.add(allDimStb.toString());
        }

        // listDB is filtered in place and then returned; rows whose flattened key matches no tuple
        // are removed.
        Iterator<Map<String, Object>> iterator = listDB.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> next = iterator.next();
            StringBuilder allDimStb = new StringBuilder();
            for (String dimFieldName : dimFieldAliasSet) {
                Object dimVal = next.get(dimFieldName);
                allDimStb.append(dimFieldName).append(dimVal);
            }
            if (!allDimStbCache.contains(allDimStb.toString())) {
                iterator.remove();
            }
        }
        return listDB;
    }

}
