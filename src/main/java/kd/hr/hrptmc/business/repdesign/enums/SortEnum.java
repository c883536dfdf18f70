/*
 * How a report field is sorted: not at all, ascending, descending, in a custom value order, or by
 * another field. ASC and DESC are also the directions written into order-by text.
 */
package kd.hr.hrptmc.business.repdesign.enums;

public enum SortEnum {
    NONE("none"),
    ASC("asc"),
    DESC("desc"),
    CUSTOM("custom"),
    FIELD("field");

    private final String value;

    SortEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
