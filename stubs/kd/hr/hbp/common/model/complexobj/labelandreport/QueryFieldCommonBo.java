/*
 * Stand-in of the HR query layer's common query-field bean: the alias that names a field of an
 * analysis object in queries and results.
 */
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.io.Serializable;

public class QueryFieldCommonBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldAlias;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
