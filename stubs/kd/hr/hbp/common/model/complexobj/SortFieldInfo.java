/*
 * Stand-in of the HR query layer's sort setting of one query field: alias, direction and place,
 * with the custom order values and the fields whose order follows this one.
 */
package kd.hr.hbp.common.model.complexobj;

import java.util.ArrayList;
import java.util.List;

public class SortFieldInfo {

    public static final String SORTORD_ASC = "asc";

    private final String alias;

    private final String sortord;

    private int seq;

    private Long reportId;

    private String fieldId;

    private String valueType;

    private List<String> value;

    private boolean groupField;

    private boolean dependSort;

    private DataTypeEnum dataType;

    private final List<String> dependSortSourceFieldList = new ArrayList<>();

    public SortFieldInfo(String alias, String sortord) {
        this.alias = alias;
        this.sortord = sortord;
    }

    public String getAlias() {
        return alias;
    }

    public String getSortord() {
        return sortord;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }

    public void setDependSort(boolean dependSort) {
        this.dependSort = dependSort;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public List<String> getDependSortSourceFieldList() {
        return dependSortSourceFieldList;
    }

    public void addDependSortSourceField(String alias) {
        dependSortSourceFieldList.add(alias);
    }
}
