/*
 * Stand-in of the platform's RowMeta: the ordered columns of a DataSet. A name is looked up
 * exactly first, then ignoring case (database column labels may differ in case).
 */
package kd.bos.algo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RowMeta implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Field[] fields;
    private final Map<String, Integer> indexes = new HashMap<>();

    public RowMeta(Field[] fields) {
        this.fields = fields;
        for (int i = fields.length - 1; i >= 0; i--) {
            indexes.put(fields[i].getName(), i);
        }
    }

    public Field[] getFields() {
        return fields;
    }

    public Field getField(int index) {
        return fields[index];
    }

    public int getFieldCount() {
        return fields.length;
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    public int getFieldIndex(String name) {
        return getFieldIndex(name, true);
    }

    /** With failOnMissing false an absent column gives -1. */
    public int getFieldIndex(String name, boolean failOnMissing) {
        Integer index = indexes.get(name);
        for (int i = 0; index == null && i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                index = i;
            }
        }
        if (index == null && failOnMissing) {
            throw new IllegalArgumentException("Field not found: " + name + " in " + Arrays.toString(getFieldNames()));
        }
        return index == null ? -1 : index;
    }

    @Override
    public String toString() {
        return Arrays.toString(getFieldNames());
    }
}
