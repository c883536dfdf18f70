/*
 * One entry of a report display scheme: its rows, columns and indexes.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;

public class RptDisplaySchemeEtyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<RptDisplaySchemeFieldInfo> rows;

    private List<RptDisplaySchemeFieldInfo> columns;

    public List<RptDisplaySchemeFieldInfo> getRows() {
        return rows;
    }

    public void setRows(List<RptDisplaySchemeFieldInfo> rows) {
        this.rows = rows;
    }

    public List<RptDisplaySchemeFieldInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<RptDisplaySchemeFieldInfo> columns) {
        this.columns = columns;
    }
}
