/*
 * The parameter kind of a report field, as conditional styles and filters see it; getType is the
 * value stored in a field's paramType and a style rule's pt.
 */
package kd.hr.hrptmc.business.repdesign.enums;

public enum ParamTypeEnum {
    ADMINORG("adminorg"),
    BASEDATA("basedata"),
    DATE("date"),
    ENUM("enum"),
    NUMBER("number"),
    BOOLEAN("boolean"),
    TEXT("text"),
    OTHER("other");

    private final String type;

    ParamTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
