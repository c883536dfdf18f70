/*
 * Stand-in of the HR layer's transfer field: one named value of a transferred row (a plain value,
 * a list of FieldBeans for a base-data field, or a list of RowDataBeans for an entry), with the
 * custom value that export attaches and the error text that import may set.
 */
package kd.hr.hbp.business.init.model.transfer;

public class FieldBean {

    private final String fieldName;

    private Object fieldValue;

    private Object customValue;

    private String customErrorMsg;

    public FieldBean(String fieldName, Object fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }

    public Object getCustomValue() {
        return customValue;
    }

    public void setCustomValue(Object customValue) {
        this.customValue = customValue;
    }

    public String getCustomErrorMsg() {
        return customErrorMsg;
    }

    public void setCustomErrorMsg(String customErrorMsg) {
        this.customErrorMsg = customErrorMsg;
    }
}
