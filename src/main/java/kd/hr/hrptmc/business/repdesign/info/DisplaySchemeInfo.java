/*
 * Records which fields a display scheme selects for row headers, column headers and indicators,
 * plus the fields shown by default, under a string scheme id. Equality and hash cover the id and
 * all four sets.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DisplaySchemeInfo implements Serializable {

    private static final long serialVersionUID = -6484967641520367364L;
    /**
     * 方案ID
     */
    private String id;

    /**
     * 方案指定的 行表头字段
     */
    private Set<String> selectedRowField;

    /**
     * 方案指定的 列表头字段
     */
    private Set<String> selectedColField;

    /**
     * 方案指定的 指标字段
     */
    private Set<String> selectedIdxField;

    /**
     * 默认展示字段
     */
    private Set<String> defaultShowField;

    /**
     * Starts every set empty so isEmpty, equals and hashCode can call methods on them; passing
     * null to a setter removes that guarantee.
     */
    public DisplaySchemeInfo() {
        this.selectedRowField = new HashSet<>(10);
        this.selectedColField = new HashSet<>(10);
        this.selectedIdxField = new HashSet<>(10);
        this.defaultShowField = new HashSet<>(10);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Set<String> getSelectedRowField() {
        return selectedRowField;
    }

    public void setSelectedRowField(Set<String> selectedRowField) {
        this.selectedRowField = selectedRowField;
    }

    public Set<String> getSelectedColField() {
        return selectedColField;
    }

    public void setSelectedColField(Set<String> selectedColField) {
        this.selectedColField = selectedColField;
    }

    public Set<String> getSelectedIdxField() {
        return selectedIdxField;
    }

    public void setSelectedIdxField(Set<String> selectedIdxField) {
        this.selectedIdxField = selectedIdxField;
    }

    public Set<String> getDefaultShowField() {
        return defaultShowField;
    }

    public void setDefaultShowField(Set<String> defaultShowField) {
        this.defaultShowField = defaultShowField;
    }

    /**
     * defaultShowField is not checked, so a scheme that lists only default fields still counts as
     * empty.
     */
    public boolean isEmpty() {

        return this.selectedRowField.isEmpty() && this.selectedColField.isEmpty() && this.selectedIdxField.isEmpty();
    }

    @Override
    public String toString() {
        return "DisplaySchemeInfo{" +
                "id='" + id + '\'' +
                ", selectedRowField=" + selectedRowField +
                ", selectedColField=" + selectedColField +
                ", selectedIdxField=" + selectedIdxField +
                ", defaultShowField=" + defaultShowField +
                '}';
    }

    /**
     * Uses getClass, so a subclass instance is never equal to a DisplaySchemeInfo; the sets
     * compare by content, ignoring order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DisplaySchemeInfo that = (DisplaySchemeInfo) o;
        return Objects.equals(id, that.id) && selectedRowField.equals(that.selectedRowField) && selectedColField.equals(that.selectedColField) && selectedIdxField.equals(that.selectedIdxField) && defaultShowField.equals(that.defaultShowField);
    }

    /**
     * Hashes the same members equals compares. Since the sets are mutable, changing one after the
     * object is put in a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, selectedRowField, selectedColField, selectedIdxField, defaultShowField);
    }
}
