/*
 * Merges the rows of one org into one row. An index column ("<key>α<function>") combines the
 * rows' non-null values by its function: max and min keep the largest and smallest, avg the mean,
 * sum and count (and any other) add up; every other column keeps its first non-null value.
 */
package kd.hr.hrptmc.business.repcalculate.org.func;

import java.math.BigDecimal;
import java.math.MathContext;

import kd.bos.algo.Collector;
import kd.bos.algo.GroupReduceFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class AdminOrgLatitudeReduceGroupFunction extends GroupReduceFunction {

    private final RowMeta rowMeta;

    private final String[] functions;

    public AdminOrgLatitudeReduceGroupFunction(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
        // One entry per column, holding the text after the first α: "salaryαsum" gives "sum". A
        // column without α, or whose name starts with α, gets null and keeps its first non-null
        // value.
        this.functions = new String[rowMeta.getFieldCount()];
        for (int index = 0; index < functions.length; index++) {
            String name = rowMeta.getField(index).getName();
            functions[index] = name.indexOf('α') > 0 ? name.substring(name.indexOf('α') + 1) : null;
        }
    }

    @Override
    public void reduce(Iterable<Row> rows, Collector collector) {
        Object[] merged = new Object[functions.length];
        // Counts the non-null values seen per column; only avg columns use it, as the divisor.
        int[] counts = new int[functions.length];
        for (Row row : rows) {
            for (int index = 0; index < functions.length; index++) {
                Object value = row.get(index);
                if (value != null) {
                    merged[index] = merge(functions[index], merged[index], value);
                    counts[index]++;
                }
            }
        }
        for (int index = 0; index < functions.length; index++) {
            // The avg column holds the decimal sum until here. For example, values 2, null and 4
            // give 6 / 2 = 3, at DECIMAL64 precision. A column with no non-null value stays null.
            if ("avg".equals(functions[index]) && merged[index] != null) {
                merged[index] = ((BigDecimal) merged[index]).divide(BigDecimal.valueOf(counts[index]), MathContext.DECIMAL64);
            }
        }
        collector.collect(merged);
    }

    private static Object merge(String function, Object merged, Object value) {
        if (merged == null) {
            // The first non-null value is stored as it is, except that avg turns it into a
            // BigDecimal so every later add is done in decimals.
            return "avg".equals(function) ? decimal(value) : value;
        }
        if (function == null) {
            return merged;
        }
        if ("max".equals(function) || "min".equals(function)) {
            int compare = decimal(value).compareTo(decimal(merged));
            // Compared as decimals. A tie keeps the value already merged, so the first of equal
            // values wins.
            return "max".equals(function) == compare > 0 ? value : merged;
        }
        // Two Longs stay a Long, as counts usually are. Any other mix is summed as BigDecimal.
        if (merged instanceof Long && value instanceof Long) {
            return (Long) merged + (Long) value;
        }
        return decimal(merged).add(decimal(value));
    }

    private static BigDecimal decimal(Object value) {
        // Non-decimal values are parsed from their toString, so each must print as a number.
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    @Override
    public RowMeta getResultRowMeta() {
        // Columns are unchanged; the merged row uses the input's layout.
        return rowMeta;
    }
}
