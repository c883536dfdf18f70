/*
 * Stand-in of the platform's DataSet: rows of Object[] in memory behind a cursor. Iterating
 * consumes it, and so does every operation (which returns a new DataSet of the rows not yet read);
 * copy() gives an independent cursor over the unread rows. Column names are plain names, no
 * expressions.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kd.bos.algo.dataset.AbstractRow;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int pos;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public boolean hasNext() {
        return pos < rows.size();
    }

    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new AbstractRow(rowMeta, rows.get(pos++).clone()) { };
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<>() {
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    @Override
    public void close() {
        // Closing here only marks every row as read, so later reads see no rows; there is nothing
        // to release, unlike the platform's DataSet, whose close frees the resources behind the
        // query.
        pos = rows.size();
    }

    public DataSet copy() {
        return new DataSet(rowMeta, new ArrayList<>(rows.subList(pos, rows.size())));
    }

    /** Reads the unread rows, leaving this DataSet consumed. */
    List<Object[]> rest() {
        List<Object[]> rest = new ArrayList<>(rows.subList(pos, rows.size()));
        pos = rows.size();
        return rest;
    }

    public DataSet union(DataSet other) {
        List<Object[]> all = rest();
        all.addAll(other.rest());
        return new DataSet(rowMeta, all);
    }

    public DataSet map(MapFunction function) {
        List<Object[]> result = new ArrayList<>();
        for (Row row : this) {
            result.add(function.map(row));
        }
        return new DataSet(function.getResultRowMeta(), result);
    }

    private DataSet select(String[] fields) {
        int[] indexes = Arrays.stream(fields).mapToInt(rowMeta::getFieldIndex).toArray();
        RowMeta meta = new RowMeta(Arrays.stream(indexes).mapToObj(rowMeta::getField).toArray(Field[]::new));
        List<Object[]> result = new ArrayList<>();
        for (Object[] values : rest()) {
            result.add(Arrays.stream(indexes).mapToObj(i -> values[i]).toArray());
        }
        return new DataSet(meta, result);
    }

    public DataSet removeFields(String[] fields) {
        List<String> removed = Arrays.asList(fields);
        return select(Arrays.stream(rowMeta.getFieldNames()).filter(name -> !removed.contains(name)).toArray(String[]::new));
    }

    public DataSet range(int start, int limit) {
        List<Object[]> rest = rest();
        int from = Math.min(start, rest.size());
        int to = (int) Math.min((long) start + limit, rest.size());
        return new DataSet(rowMeta, new ArrayList<>(rest.subList(from, to)));
    }

    /** Each entry is a column name, optionally followed by "asc" or "desc"; nulls sort lowest. */
    public DataSet orderBy(String[] orders) {
        Comparator<Object[]> comparator = (a, b) -> 0;
        for (String order : orders) {
            String[] parts = order.trim().split("\\s+");
            int index = rowMeta.getFieldIndex(parts[0]);
            Comparator<Object[]> byField = (a, b) -> compareValues(a[index], b[index]);
            comparator = comparator.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
        }
        List<Object[]> sorted = rest();
        sorted.sort(comparator);
        return new DataSet(rowMeta, sorted);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rowMeta, rest(), fields);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass()) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }
}
