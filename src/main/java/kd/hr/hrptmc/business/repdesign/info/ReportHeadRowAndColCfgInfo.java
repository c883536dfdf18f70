/*
 * The row and column heads of a worksheet, as the designer sends them.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportHeadRowAndColCfgInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<RowFieldInfo> rows = new ArrayList<>();

    private List<FieldInfo> columns = new ArrayList<>();

    public List<RowFieldInfo> getRows() {
        return rows;
    }

    public void setRows(List<RowFieldInfo> rows) {
        this.rows = rows;
    }

    public List<FieldInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<FieldInfo> columns) {
        this.columns = columns;
    }
}
