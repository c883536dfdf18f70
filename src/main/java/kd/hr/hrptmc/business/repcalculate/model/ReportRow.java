/*
 * A report row held apart from any DataSet: values by column of the page's RowMeta, settable, and
 * serializable so that a result tree can be deep-copied.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.io.Serializable;
import java.util.Arrays;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class ReportRow implements Row, Serializable {

    private static final long serialVersionUID = 1L;

    private final RowMeta rowMeta;

    private final Object[] values;

    public ReportRow(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    /** A row of nulls. */
    public ReportRow(RowMeta rowMeta) {
        this(rowMeta, new Object[rowMeta.getFieldCount()]);
    }

    /** A copy of the values of the row. */
    public ReportRow(RowMeta rowMeta, Row row) {
        this(rowMeta);
        for (int index = 0; index < values.length; index++) {
            values[index] = row.get(index);
        }
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
