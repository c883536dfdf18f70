/*
 * Stand-in of the HR query layer's query entry. queryDataSet reads the rows of an analysis object
 * for the fields of an HRComplexObjContext into a DataSet with one column per field alias, typed by
 * the field's data type. It reads the analysis object's query fields (hrptmc_anobjqueryfield) from
 * the store: a field whose alias is one of them reads that field's path, any other field reads its
 * own source path; both on the entity of the analysis object's fields, following references.
 * getQueryPlan orders by the context's sort settings.
 */
package kd.hr.hbp.business.service.complexobj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

public class HRComplexObjQueryService {

    public static DataSet queryDataSet(HRComplexObjContext context) {
        DynamicObjectCollection anObjFields = QueryServiceHelper.query("hrptmc_anobjqueryfield", "fieldalias,fieldpath,entitynumber",
                new QFilter[]{new QFilter("anobj", "=", context.getAnObjId())});
        if (anObjFields.isEmpty()) {
            throw new KDBizException("The analysis object " + context.getAnObjId() + " has no query fields.");
        }
        Map<String, String> paths = anObjFields.stream()
                .collect(Collectors.toMap(f -> f.getString("fieldalias"), f -> f.getString("fieldpath"), (x, y) -> x));
        Map<String, HRComplexObjFieldInfo> fields = new LinkedHashMap<>();
        context.getAlterAbleFieldList().forEach(field -> fields.putIfAbsent(field.getAlias(), field));
        List<String> selects = new ArrayList<>();
        List<Field> columns = new ArrayList<>();
        for (HRComplexObjFieldInfo field : fields.values()) {
            selects.add(paths.getOrDefault(field.getAlias(), field.getSource()) + " as c" + columns.size());
            columns.add(new Field(field.getAlias(), dataType(field.getDataType())));
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(anObjFields.get(0).getString("entitynumber"), String.join(",", selects), null)) {
            rows.add(IntStream.range(0, columns.size()).mapToObj(index -> row.get("c" + index)).toArray());
        }
        return new DataSet(new RowMeta(columns.toArray(new Field[0])), rows);
    }

    public static IReportQueryPlan getQueryPlan(HRComplexObjContext context) {
        List<OrderField> orderFields = context.getSortFieldInfoList().stream()
                .map(info -> new OrderField(info.getAlias(), info.getAlias(), info.getDataType(), info.getSortord(), false))
                .collect(Collectors.toList());
        return () -> orderFields;
    }

    private static DataType dataType(DataTypeEnum type) {
        if (type == null) {
            return DataType.AnyType;
        }
        switch (type) {
            case LONG:
                return DataType.LongType;
            case INTEGER:
                return DataType.IntegerType;
            case BIGDECIMAL:
                return DataType.BigDecimalType;
            case BOOLEAN:
                return DataType.BooleanType;
            case DATETIME:
                return DataType.DateType;
            default:
                return DataType.StringType;
        }
    }
}
