/*
 * Stand-in of the HR query layer's field of a complex-object query: where its value comes from
 * (an entity property path, a formula, or a preset index alias, by kind "1", "3", "4"), the alias
 * that names its column, and its data type.
 */
package kd.hr.hbp.common.model.complexobj;

import java.util.Set;

public class HRComplexObjFieldInfo {

    private final String source;

    private final String kind;

    private final String alias;

    private DataTypeEnum dataType;

    private boolean dependField;

    private String timeZoneInfo;

    private Set<String> refFieldAliasSet;

    public HRComplexObjFieldInfo(String source, String kind, String alias) {
        this.source = source;
        this.kind = kind;
        this.alias = alias;
    }

    public String getSource() {
        return source;
    }

    public String getAlias() {
        return alias;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public void setDependField(boolean dependField) {
        this.dependField = dependField;
    }

    public void setTimeZoneInfo(String timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }

    public void setRefFieldAliasSet(Set<String> refFieldAliasSet) {
        this.refFieldAliasSet = refFieldAliasSet;
    }

    @Override
    public String toString() {
        return alias + "<-" + kind + ":" + source;
    }
}
