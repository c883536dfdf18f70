/*
 * Stand-in of the HR query layer's value types: each has the key that field records store.
 */
package kd.hr.hbp.common.model.complexobj;

public enum DataTypeEnum {
    LONG("long"),
    INTEGER("integer"),
    BIGDECIMAL("bigdecimal"),
    LONG_ARRAY("longarray"),
    BOOLEAN("boolean"),
    STRING("string"),
    LOCALESTRING("localestring"),
    DATETIME("datetime");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }

    /** The type whose key is the given one, case aside; null for an unknown key. */
    public static DataTypeEnum of(String dataTypeKey) {
        for (DataTypeEnum type : values()) {
            if (type.dataTypeKey.equalsIgnoreCase(dataTypeKey)) {
                return type;
            }
        }
        return null;
    }
}
