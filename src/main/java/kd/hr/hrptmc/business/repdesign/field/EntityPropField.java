/*
 * A report field read from an entity property: its full path and, for base data, the base-data entity.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.FieldComplexType;

/**
 * Parent of EntityPrimitiveIndexField and NonAggregateIndexField, which take the property path and
 * base-data number from here and add only their own extras.
 */
public class EntityPropField extends ReportField implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The full path of the entity property that the field's values are read from.
     */
    private String propFullPath;

    /**
     * The number of the base-data entity, set only for base-data fields; for other fields it can
     * stay null.
     */
    private String baseDataNumber;

    private FieldComplexType fieldComplexType;

    /**
     * Held as plain text; nothing in this class parses or checks it.
     */
    private String timeZoneInfo;

    public String getPropFullPath() {
        return propFullPath;
    }

    public void setPropFullPath(String propFullPath) {
        this.propFullPath = propFullPath;
    }

    public String getBaseDataNumber() {
        return baseDataNumber;
    }

    public void setBaseDataNumber(String baseDataNumber) {
        this.baseDataNumber = baseDataNumber;
    }

    public FieldComplexType getFieldComplexType() {
        return fieldComplexType;
    }

    public void setFieldComplexType(FieldComplexType fieldComplexType) {
        this.fieldComplexType = fieldComplexType;
    }

    public String getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(String timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }
}
