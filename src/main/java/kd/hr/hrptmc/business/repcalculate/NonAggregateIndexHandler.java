/*
 * Fills the non-aggregate index columns of a calculated page. Such an index is not aggregated:
 * the handler reads the row dimensions and the indexes through the query context (replacing its
 * fields) and gives each page row, as a column named by the index's unique key, the value of the
 * first data row with the same dimension values.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algo.ReportFieldDivideHelper;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * A step in a handler chain. The page passes through doNext whether or not columns are added, and
 * page rows keep their order.
 */
public class NonAggregateIndexHandler extends ReportCalculateHandler {

    /**
     * This context is shared with the caller. The handler clears and replaces its alterable
     * fields, so afterwards the context holds only the dimensions and these indexes.
     */
    private final HRComplexObjContext complexObjContext;

    public NonAggregateIndexHandler(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo);
        this.complexObjContext = complexObjContext;
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        // Only NonAggregateIndexField entries are picked, in row-field order, and that order sets
        // the order of the added columns.
        List<NonAggregateIndexField> indexes = calculateInfo.getRowFieldList().stream().filter(NonAggregateIndexField.class::isInstance)
                .map(NonAggregateIndexField.class::cast).collect(Collectors.toList());
        // When there are no such indexes, the page goes on unchanged and the query context is left
        // untouched.
        if (indexes.isEmpty()) {
            return doNext(dataSet);
        }
        List<ReportField> dims = ReportFieldDivideHelper.getRowLatitudeFields(calculateInfo, Collections.emptySet());
        // The fields are cleared first so that the query reads only the dimensions, with their
        // dependent fields, and the indexes.
        complexObjContext.clearAlterAbleField();
        ReportFieldUtils.getGroupByComplexFieldsWithDepend(dims).forEach(complexObjContext::addAlterAbleField);
        indexes.forEach(index -> complexObjContext.addAlterAbleField(ReportFieldUtils.entityField2ComplexField(index)));
        // One query covers all data rows, rather than one query per page row.
        DataSet source = HRComplexObjQueryService.queryDataSet(complexObjContext);
        RowMeta sourceMeta = source.getRowMeta();
        Map<List<Object>, Object[]> indexValues = new HashMap<>(16);
        for (Row row : source) {
            // Keys are lists of dimension values in the order of dims, and lists compare element
            // by element. With source rows (Sales, 10) and (Sales, 20), Sales maps to [10],
            // because putIfAbsent ignores the second row.
            indexValues.putIfAbsent(key(row, dims.stream().map(ReportField::getFieldAlias).collect(Collectors.toList())),
                    indexes.stream().map(index -> row.get(index.getFieldAlias())).toArray());
        }
        RowMeta rowMeta = dataSet.getRowMeta();
        List<Field> fields = new ArrayList<>(List.of(rowMeta.getFields()));
        // Each new column is named by the index's unique key and takes the data type of the source
        // column with the index's alias.
        indexes.forEach(index -> fields.add(new Field(index.getUniqueKey(),
                sourceMeta.getField(sourceMeta.getFieldIndex(index.getFieldAlias())).getDataType())));
        DataSetBuilder builder = Algo.create("NonAggregateIndexHandler").createDataSetBuilder(new RowMeta(fields.toArray(new Field[0])));
        // Page rows are keyed by unique key, whereas source rows are keyed by alias. Both lists
        // follow the order of dims, so the keys compare equal when the values match.
        List<String> dimColumns = dims.stream().map(ReportField::getUniqueKey).collect(Collectors.toList());
        for (Row row : dataSet) {
            Object[] values = new Object[fields.size()];
            for (int index = 0; index < rowMeta.getFieldCount(); index++) {
                values[index] = row.get(index);
            }
            // With no matching key, an all-null array of indexes.size() is used, so the new
            // columns are null for that row.
            Object[] found = indexValues.getOrDefault(key(row, dimColumns), new Object[indexes.size()]);
            // The index values go after the existing columns, starting at the old column count.
            System.arraycopy(found, 0, values, rowMeta.getFieldCount(), found.length);
            builder.append(values);
        }
        return doNext(builder.build());
    }

    /**
     * A null column value stays in the list as null, so a null dimension matches only another
     * null.
     */
    private static List<Object> key(Row row, List<String> columns) {
        return columns.stream().map(row::get).collect(Collectors.toList());
    }
}
