/*
 * The kinds of a report filter (hrptmc_filter.filtertype): which values it filters on.
 */
package kd.hr.hrptmc.common.constant.repdesign.filter;

public enum FilterType {
    STRING("string"),
    NUMBER("number"),
    DATE("date"),
    BOOLEAN("boolean"),
    ENUM("enum"),
    BASE_DATA("basedata"),
    HIS_BASE_DATA("hisbasedata"),
    ADMIN_ORG("adminorg");

    private final String value;

    FilterType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The kind with the given value; null for an unknown value. */
    public static FilterType getFilterTypeByValue(String value) {
        for (FilterType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
