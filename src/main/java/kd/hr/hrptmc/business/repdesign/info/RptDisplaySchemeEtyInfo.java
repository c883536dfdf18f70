/*
 * One entry of a report display scheme: its id, order, name, default flag ("1" or "0"),
 * description, and its rows (indexes included) and columns.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;

public class RptDisplaySchemeEtyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to "0" while the other fields start null or 0, so two new entries are equal.
     */
    private String id = "0";

    private int seq;

    private LocaleString name;

    private String def;

    private LocaleString description;

    /**
     * Neither list has a default, so both can be null; equals and hashCode accept null through
     * Objects.
     */
    private List<RptDisplaySchemeFieldInfo> rows;

    private List<RptDisplaySchemeFieldInfo> columns;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getDef() {
        return def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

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

    /**
     * Needs the exact same class, so a subclass object never equals a plain entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RptDisplaySchemeEtyInfo that = (RptDisplaySchemeEtyInfo) o;
        // Compares all seven fields. The lists are compared element by element in order, so the
        // same fields in a different order make the entries unequal. Whether two list elements
        // match depends on RptDisplaySchemeFieldInfo's own equals.
        return seq == that.seq && Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(def, that.def)
                && Objects.equals(description, that.description) && Objects.equals(rows, that.rows) && Objects.equals(columns, that.columns);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal entries hash alike. A setter
        // called on an entry held in a HashSet or used as a map key changes its hash, and lookups
        // then miss it.
        return Objects.hash(id, seq, name, def, description, rows, columns);
    }
}
