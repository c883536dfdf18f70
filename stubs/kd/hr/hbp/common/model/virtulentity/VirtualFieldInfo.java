/*
 * Stand-in of the HR layer's virtual-entity field in a query: its number, value type and whether
 * the report groups by it.
 */
package kd.hr.hbp.common.model.virtulentity;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

public class VirtualFieldInfo {

    private String number;
    private DataTypeEnum fieldValueType;
    private boolean groupField;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public DataTypeEnum getFieldValueType() {
        return fieldValueType;
    }

    public void setFieldValueType(DataTypeEnum fieldValueType) {
        this.fieldValueType = fieldValueType;
    }

    public boolean isGroupField() {
        return groupField;
    }

    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }
}
