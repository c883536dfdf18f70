/*
 * One column of a report's physical data store: the store column and the report alias it holds.
 */
package kd.hr.hrptmc.business.datastore.metadata.model;

import java.io.Serializable;

public class RptMetaFieldMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private String metaFieldNumber;

    private String fieldAlias;

    public RptMetaFieldMap() {
    }

    public RptMetaFieldMap(String metaFieldNumber, String fieldAlias) {
        this.metaFieldNumber = metaFieldNumber;
        this.fieldAlias = fieldAlias;
    }

    public String getMetaFieldNumber() {
        return metaFieldNumber;
    }

    public void setMetaFieldNumber(String metaFieldNumber) {
        this.metaFieldNumber = metaFieldNumber;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
