/*
 * A field of a report as the calculation sees it: alias, type, sort and the flags that place it.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;

/**
 * Base class of every field kind here (AggregateIndexField, EntityPropField, PresetIndexField and
 * their subclasses), so a change to a member reaches all of them.
 */
public class ReportField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldId;

    /**
     * Kept apart from fieldAlias, and toString prints both, so a field can be told apart by
     * either.
     */
    private String uniqueKey;

    private String fieldAlias;

    private String fieldType;

    /**
     * An int, so an unset order reads as 0.
     */
    private int fieldSeq;

    private boolean dependField;

    private String sortord;

    /**
     * Boxed, so null means no sort position was set, unlike fieldSeq, which falls back to 0.
     */
    private Integer sortSeq;

    private FieldSortInfo fieldSort;

    private CustomSortInfo customSort;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * The type that the field's values are compared as when rows are sorted: its field type, or a
     * number for a counted index, whatever the type of the field counted.
     */
    public String getRealFieldType() {
        // The constant comes first in "count".equals, so a null from ReportFieldUtils gives false
        // and the stored fieldType is returned. Only "count" swaps in the BIGDECIMAL key, so
        // counts over a text field sort as numbers (2 before 10) and not as text ("10" before
        // "2"). Any other function, or none, keeps fieldType.
        return "count".equals(ReportFieldUtils.getIndexCalcFunction(this)) ? DataTypeEnum.BIGDECIMAL.getDataTypeKey() : fieldType;
    }

    public int getFieldSeq() {
        return fieldSeq;
    }

    public void setFieldSeq(int fieldSeq) {
        this.fieldSeq = fieldSeq;
    }

    public boolean isDependField() {
        return dependField;
    }

    public void setDependField(boolean dependField) {
        this.dependField = dependField;
    }

    public String getSortord() {
        return sortord;
    }

    public void setSortord(String sortord) {
        this.sortord = sortord;
    }

    public Integer getSortSeq() {
        return sortSeq;
    }

    public void setSortSeq(Integer sortSeq) {
        this.sortSeq = sortSeq;
    }

    public FieldSortInfo getFieldSort() {
        return fieldSort;
    }

    public void setFieldSort(FieldSortInfo fieldSort) {
        this.fieldSort = fieldSort;
    }

    public CustomSortInfo getCustomSort() {
        return customSort;
    }

    public void setCustomSort(CustomSortInfo customSort) {
        this.customSort = customSort;
    }

    @Override
    public String toString() {
        // getClass().getSimpleName() prints the runtime subclass, as in
        // "AggregateIndexField{uniqueKey=...}". fieldId, fieldSeq, fieldSort and customSort are
        // not printed.
        return getClass().getSimpleName() + "{uniqueKey=" + uniqueKey + ", fieldAlias=" + fieldAlias + ", fieldType=" + fieldType
                + ", dependField=" + dependField + ", sortord=" + sortord + ", sortSeq=" + sortSeq + '}';
    }
}
