/*
 * A click on a row or column head in the designer: the field's alias and the area ("row" or a
 * column area).
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

public class RowOrColClickOptInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldAlias;

    private String operateArea;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getOperateArea() {
        return operateArea;
    }

    public void setOperateArea(String operateArea) {
        this.operateArea = operateArea;
    }
}
