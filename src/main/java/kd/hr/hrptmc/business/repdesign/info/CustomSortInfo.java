/*
 * The custom sort of a report field: its values in the order the user set.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomSortInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The entity and the field whose values the custom order ranks.
     */
    private String entityNumber;

    private String field;

    private String fieldType;

    /**
     * Stored apart from fieldType, so the values can be held in a type other than the field's own.
     */
    private String valueType;

    /**
     * Values are kept as strings whatever fieldType or valueType says, and their place in the list
     * is their sort rank. The list starts empty, and the getter returns it live.
     */
    private List<String> value = new ArrayList<>();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
