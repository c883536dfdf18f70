/*
 * The single-node calculator of a summary report. It asks the HR query layer for the rows of the
 * report's fields and arranges them as a page: one column per row dimension, named by the field's
 * unique key (a base-data dimension also brings its id column), the org id column of an admin-org
 * summary, and one column per index named "<unique key>α<function>". A summary report groups the
 * rows by the dimensions and the org id and aggregates each index with its function; a detail
 * report (DetailCalculateAlgo) keeps one row per data row. The rows are then sorted by the
 * report's sort settings and paged, unless the org handlers page them after merging rows per org.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hrptmc.business.repcalculate.CalculateStrategy;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgGroupHandler;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgLatitudeReduceHandler;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repcalculate.utils.sort.DimComparator;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

public class CalculateAlgo implements CalculateStrategy {

    protected final HRComplexObjContext complexObjContext;

    protected final ReportCalculateInfo calculateInfo;

    public CalculateAlgo(HRComplexObjContext complexObjContext, ReportCalculateInfo calculateInfo) {
        this.complexObjContext = complexObjContext;
        this.calculateInfo = calculateInfo;
    }

    /** The single-node calculator for the report type of the info. */
    public static CalculateAlgo of(HRComplexObjContext complexObjContext, ReportCalculateInfo calculateInfo) {
        return ReportCalculateInfo.REPORT_TYPE_DETAIL.equals(calculateInfo.getReportType())
                ? new DetailCalculateAlgo(complexObjContext, calculateInfo) : new CalculateAlgo(complexObjContext, calculateInfo);
    }

    @Override
    public DataSet calculate(int start, int limit) {
        return page(sort(rows()), start, limit);
    }

    /**
     * The number of report rows, transposed dimensions aside, with the rows that the org handlers
     * add or merge as on the page; start and limit do not narrow it.
     */
    @Override
    public long count(int start, int limit) {
        ReportCalculateHandler orgHandlers = new ReportCalculateHandler.Builder().addHandler(new AdminOrgGroupHandler(calculateInfo))
                .addHandler(new AdminOrgLatitudeReduceHandler(calculateInfo)).build();
        return size(orgHandlers.doHandler(arrange(latitudeFields(transposedKeys()), true)));
    }

    /** The number of data rows that the calculation reads. */
    @Override
    public Long dataCount() {
        return size(query(latitudeFields(Collections.emptySet()), Collections.emptyList(), false));
    }

    /** One row holding every index aggregated over all data; start and limit do not narrow it. */
    @Override
    public DataSet totalCalculate(int start, int limit) {
        List<ReportField> indexes = ReportFieldDivideHelper.getRowIndexFields(calculateInfo);
        return group(query(Collections.emptyList(), indexes, false), Collections.emptyMap(), indexes);
    }

    /** The page's rows before sorting and paging. */
    public DataSet rows() {
        return arrange(latitudeFields(Collections.emptySet()), true);
    }

    public DataSet page(DataSet dataSet, int start, int limit) {
        return AdminOrgGroupHandler.isPagedByOrgHandlers(calculateInfo) ? dataSet : dataSet.range(start, limit);
    }

    private DataSet arrange(List<ReportField> dims, boolean withOrgId) {
        List<ReportField> indexes = ReportFieldDivideHelper.getRowIndexFields(calculateInfo);
        DataSet source = query(dims, indexes, withOrgId);
        Map<String, String> columns = new LinkedHashMap<>();
        dims.forEach(field -> columns.put(field.getUniqueKey(), field.getFieldAlias()));
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        if (withOrgId && summaryInfo != null) {
            columns.putIfAbsent(summaryInfo.getAdminOrgSelectField(), summaryInfo.getAdminOrgSelectField());
        }
        return arrange(source, columns, indexes);
    }

    /** Arranges the data rows as report rows; columns maps each dimension column to its source. */
    protected DataSet arrange(DataSet source, Map<String, String> columns, List<ReportField> indexes) {
        return group(source, columns, indexes);
    }

    private static DataSet group(DataSet source, Map<String, String> columns, List<ReportField> indexes) {
        GroupbyDataSet groupBy = source.groupBy(columns.values().stream().distinct().toArray(String[]::new));
        Map<String, String> result = new LinkedHashMap<>(columns);
        for (ReportField index : indexes) {
            String name = indexColumn(index);
            aggregate(groupBy, ReportFieldUtils.getIndexCalcFunction(index), index.getFieldAlias(), name);
            result.put(name, name);
        }
        return project(groupBy.finish(), result);
    }

    private static void aggregate(GroupbyDataSet groupBy, String function, String field, String alias) {
        switch (function) {
            case "sum":
                groupBy.sum(field, alias);
                break;
            case "count":
                groupBy.count(field, alias);
                break;
            case "avg":
                groupBy.avg(field, alias);
                break;
            case "max":
                groupBy.max(field, alias);
                break;
            case "min":
                groupBy.min(field, alias);
                break;
            default:
                throw new KDBizException("Unsupported calc function: " + function);
        }
    }

    protected static String indexColumn(ReportField index) {
        return ReportFieldUtils.genGroupByCalFieldAlias(index.getUniqueKey(), ReportFieldUtils.getIndexCalcFunction(index));
    }

    /** A DataSet of the given columns (name to source column), read from the source's rows. */
    public static DataSet project(DataSet source, Map<String, String> columns) {
        RowMeta rowMeta = source.getRowMeta();
        int[] indexes = columns.values().stream().mapToInt(rowMeta::getFieldIndex).toArray();
        List<String> names = new ArrayList<>(columns.keySet());
        Field[] fields = IntStream.range(0, indexes.length)
                .mapToObj(at -> new Field(names.get(at), rowMeta.getField(indexes[at]).getDataType())).toArray(Field[]::new);
        DataSetBuilder builder = Algo.create("CalculateAlgo.project").createDataSetBuilder(new RowMeta(fields));
        for (Row row : source) {
            builder.append(Arrays.stream(indexes).mapToObj(row::get).toArray());
        }
        return builder.build();
    }

    private DataSet query(List<ReportField> dims, List<ReportField> indexes, boolean withOrgId) {
        ReportFieldUtils.getGroupByComplexFieldsWithDepend(dims).forEach(complexObjContext::addAlterAbleField);
        for (ReportField index : indexes) {
            if (index instanceof EntityPrimitiveIndexField) {
                complexObjContext.addAlterAbleField(ReportFieldUtils.entityField2ComplexField((EntityPrimitiveIndexField) index));
            } else if (index instanceof AggregateIndexField) {
                complexObjContext.addAlterAbleField(ReportFieldUtils.aggregateIndexField2ComplexField((AggregateIndexField) index));
            } else {
                complexObjContext.addAlterAbleField(ReportFieldUtils.presetIndexField2ComplexField((PresetIndexField) index));
            }
        }
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        if (withOrgId && summaryInfo != null) {
            HRComplexObjFieldInfo orgId = new HRComplexObjFieldInfo(summaryInfo.getAdminOrgSelectFieldFullPath(), "1",
                    summaryInfo.getAdminOrgSelectField());
            orgId.setDataType(DataTypeEnum.LONG);
            complexObjContext.addAlterAbleField(orgId);
        }
        return HRComplexObjQueryService.queryDataSet(complexObjContext);
    }

    /** The row dimensions, each base-data dimension followed by its id field. */
    private List<ReportField> latitudeFields(Set<String> excludeUniqueKeys) {
        List<ReportField> fields = new ArrayList<>(ReportFieldDivideHelper.getRowLatitudeFields(calculateInfo, excludeUniqueKeys));
        Set<String> uniqueKeys = fields.stream().map(ReportField::getUniqueKey).collect(Collectors.toSet());
        Map<String, Integer> pkIdIndexMap = new HashMap<>(16);
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
        for (ReportField field : new ArrayList<>(fields)) {
            ReportFieldUtils.addBaseDataIdField(field, mainEntityTypeUtil, uniqueKeys, fields, pkIdIndexMap);
        }
        return fields;
    }

    private Set<String> transposedKeys() {
        return calculateInfo.getTransposeConfigInfoList() == null ? Collections.emptySet()
                : calculateInfo.getTransposeConfigInfoList().stream().flatMap(info -> info.getTransposeFieldUniKeyList().stream())
                .collect(Collectors.toSet());
    }

    private static long size(DataSet dataSet) {
        long size = 0L;
        while (dataSet.hasNext()) {
            dataSet.next();
            size++;
        }
        return size;
    }

    /** Orders the rows with DimComparator over the sorted row fields. */
    public DataSet sort(DataSet dataSet) {
        List<ReportField> sortedFields = sortedFields();
        if (sortedFields.isEmpty()) {
            return dataSet;
        }
        RowMeta rowMeta = dataSet.getRowMeta();
        List<Map.Entry<Map<String, DimensionData>, Object[]>> rows = new ArrayList<>();
        for (Row row : dataSet) {
            Object[] values = IntStream.range(0, rowMeta.getFieldCount()).mapToObj(row::get).toArray();
            rows.add(Map.entry(dimensions(sortedFields, rowMeta, values), values));
        }
        rows.sort(Map.Entry.comparingByKey(new DimComparator(sortedFields)));
        DataSetBuilder builder = Algo.create("CalculateAlgo.sort").createDataSetBuilder(rowMeta);
        rows.forEach(row -> builder.append(row.getValue()));
        return builder.build();
    }

    /** The row fields in the order of the query context's sort settings. */
    private List<ReportField> sortedFields() {
        List<ReportField> sortedFields = new ArrayList<>();
        for (SortFieldInfo info : complexObjContext.getSortFieldInfoList()) {
            calculateInfo.getRowFieldList().stream()
                    .filter(field -> info.getAlias().equals(field.getFieldAlias()) && info.getSortord().equals(field.getSortord())
                            && !sortedFields.contains(field))
                    .findFirst().ifPresent(sortedFields::add);
        }
        return sortedFields;
    }

    /**
     * The values a row is sorted by, per field: the field's column, known by the base-data id for a
     * base-data dimension; a field sorted by another field refers to that field's helper column, or
     * to its own column when it has no helper.
     */
    private static Map<String, DimensionData> dimensions(List<ReportField> fields, RowMeta rowMeta, Object[] values) {
        Map<String, DimensionData> dimensions = new HashMap<>(fields.size());
        for (ReportField field : fields) {
            boolean index = ReportFieldUtils.getIndexCalcFunction(field) != null;
            Object value = valueOf(rowMeta, values, index ? indexColumn(field) : field.getUniqueKey());
            Object id = value;
            if (field instanceof LatitudeField && ((LatitudeField) field)._isBaseData()) {
                id = valueOf(rowMeta, values, ReportCommonUtils.getFieldId(((LatitudeField) field).getBaseDataNumber(), field.getFieldAlias()));
            }
            Object referTo = null;
            FieldSortInfo fieldSort = field.getFieldSort();
            if (fieldSort != null) {
                String helper = fieldSort.getNumber() + "_sorthelplati";
                referTo = valueOf(rowMeta, values, rowMeta.getFieldIndex(helper, false) >= 0 ? helper : fieldSort.getNumber());
            }
            dimensions.put(field.getUniqueKey(), new DimensionData(id == null ? null : String.valueOf(id), value, referTo));
        }
        return dimensions;
    }

    private static Object valueOf(RowMeta rowMeta, Object[] values, String column) {
        int index = rowMeta.getFieldIndex(column, false);
        return index < 0 ? null : values[index];
    }
}
