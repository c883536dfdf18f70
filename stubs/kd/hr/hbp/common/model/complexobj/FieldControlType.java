/*
 * Stand-in of the HR query layer's field control types, each with the value that field records store.
 */
package kd.hr.hbp.common.model.complexobj;

public enum FieldControlType {
    TEXT("text"),
    ADDRESS("address"),
    BASE_DATA("basedata"),
    HIS_BASE_DATA("hisbasedata"),
    ORG("org"),
    ADMIN_DIVISION("AdminDivisionField"),
    USER("user"),
    HR_USER("hruser"),
    DATE_RANGE("daterange"),
    DATE("date"),
    DATE_TIME("datetime"),
    TIME("time"),
    TIME_RANGE("timerange"),
    COMBO("combo"),
    MUL_COMBO("mulcombo"),
    BIGINT("bigint"),
    INTEGER("integer"),
    DECIMAL("decimal"),
    STEPPER("stepper"),
    CHECKBOX("checkbox");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The control type whose value is the given one; null for an unknown value. */
    public static FieldControlType getFieldControlTypeByValue(String value) {
        for (FieldControlType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
