/*
 * Stand-in of the platform's GroupbyDataSet: the rows of a DataSet grouped by key columns, in the
 * order each key first appears. reduceGroup hands each group to a function; sum, count, avg, max
 * and min add aggregate columns (nulls skipped, count counts non-null values) and finish gives one
 * row per group: the key columns, then the aggregates. With no key columns there is always one
 * group, even over no rows.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public class GroupbyDataSet {

    private final RowMeta rowMeta;
    private final Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
    private final List<Field> resultFields = new ArrayList<>();
    private final List<Function<List<Object[]>, Object>> aggregates = new ArrayList<>();

    GroupbyDataSet(RowMeta rowMeta, List<Object[]> rows, String[] groupFields) {
        this.rowMeta = rowMeta;
        int[] keys = Arrays.stream(groupFields).mapToInt(rowMeta::getFieldIndex).toArray();
        Arrays.stream(keys).forEach(i -> resultFields.add(rowMeta.getField(i)));
        for (Object[] values : rows) {
            List<Object> key = Arrays.asList(Arrays.stream(keys).mapToObj(i -> values[i]).toArray());
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(values);
        }
        if (keys.length == 0 && groups.isEmpty()) {
            groups.put(List.of(), List.of());
        }
    }

    public DataSet reduceGroup(GroupReduceFunction function) {
        List<Object[]> result = new ArrayList<>();
        for (List<Object[]> group : groups.values()) {
            function.reduce(() -> new DataSet(rowMeta, group).iterator(), result::add);
        }
        return new DataSet(function.getResultRowMeta(), result);
    }

    public GroupbyDataSet sum(String field, String alias) {
        return aggregate("sum", field, alias);
    }

    public GroupbyDataSet count(String field, String alias) {
        return aggregate("count", field, alias);
    }

    public GroupbyDataSet avg(String field, String alias) {
        return aggregate("avg", field, alias);
    }

    public GroupbyDataSet max(String field, String alias) {
        return aggregate("max", field, alias);
    }

    public GroupbyDataSet min(String field, String alias) {
        return aggregate("min", field, alias);
    }

    public DataSet finish() {
        List<Object[]> result = new ArrayList<>();
        groups.forEach((key, group) -> {
            List<Object> values = new ArrayList<>(key);
            aggregates.forEach(aggregate -> values.add(aggregate.apply(group)));
            result.add(values.toArray());
        });
        return new DataSet(new RowMeta(resultFields.toArray(new Field[0])), result);
    }

    /** sum gives Long over integer columns, BigDecimal otherwise; avg gives BigDecimal. */
    private GroupbyDataSet aggregate(String function, String field, String alias) {
        int index = rowMeta.getFieldIndex(field);
        DataType type = rowMeta.getField(index).getDataType();
        boolean integral = type == DataType.IntegerType || type == DataType.LongType;
        resultFields.add(new Field(alias, switch (function) {
            case "count" -> DataType.LongType;
            case "max", "min" -> type;
            default -> "sum".equals(function) && integral ? DataType.LongType : DataType.BigDecimalType;
        }));
        aggregates.add(group -> {
            List<Object> values = group.stream().map(row -> row[index]).filter(Objects::nonNull).toList();
            return switch (function) {
                case "count" -> (long) values.size();
                case "max" -> values.stream().max(DataSet::compareValues).orElse(null);
                case "min" -> values.stream().min(DataSet::compareValues).orElse(null);
                default -> values.isEmpty() ? null : sumOrAvg(function, integral, values);
            };
        });
        return this;
    }

    private static Object sumOrAvg(String function, boolean integral, List<Object> values) {
        BigDecimal sum = values.stream().map(v -> new BigDecimal(v.toString())).reduce(BigDecimal.ZERO, BigDecimal::add);
        if ("avg".equals(function)) {
            return sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
        }
        return integral ? (Object) sum.longValue() : sum;
    }
}
