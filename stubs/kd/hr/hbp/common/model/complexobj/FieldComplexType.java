/*
 * Stand-in of the HR query layer's complex field kinds: plain, base data, historic base data, admin org.
 */
package kd.hr.hbp.common.model.complexobj;

public enum FieldComplexType {
    NORMAL("normal"),
    BASE_DATA("basedata"),
    HIS_BASE_DATA("hisbasedata"),
    ADMIN_ORG("adminorg");

    private final String value;

    FieldComplexType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The kind whose value is the given one; null for an unknown value. */
    public static FieldComplexType getEnum(String value) {
        for (FieldComplexType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
