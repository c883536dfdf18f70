/*
 * An index (measure) field offered to a report design, such as a preset index: id, name, alias,
 * source ("2" = preset index) and control and value types.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * No field has a default, so each member stays null until it is set.
 */
public class IndexFieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldId;

    /**
     * A LocaleString, so the name can hold one text per language.
     */
    private LocaleString fieldName;

    private String fieldAlias;

    /**
     * Kept as a string, so a preset index is marked by the text "2", not by a number.
     */
    private String fieldSrc;

    /**
     * Both types are plain strings; this class does not check them against any list of allowed
     * values.
     */
    private String controlType;

    private String valueType;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldSrc() {
        return fieldSrc;
    }

    public void setFieldSrc(String fieldSrc) {
        this.fieldSrc = fieldSrc;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
