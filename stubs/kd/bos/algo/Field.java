/*
 * Stand-in of the platform's Field: a DataSet column with its name, alias (the name unless given)
 * and type.
 */
package kd.bos.algo;

import java.io.Serializable;

public class Field implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String name;
    private final String alias;
    private final DataType dataType;

    public Field(String name, DataType dataType) {
        this(name, name, dataType);
    }

    public Field(String name, String alias, DataType dataType) {
        this.name = name;
        this.alias = alias;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public DataType getDataType() {
        return dataType;
    }
}
