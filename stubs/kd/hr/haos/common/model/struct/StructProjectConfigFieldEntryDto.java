/*
 * Stand-in of the HR org service's config of one org field: its key and column, the org types it
 * allows and the structure projects it uses.
 */
package kd.hr.haos.common.model.struct;

import java.util.List;

public class StructProjectConfigFieldEntryDto {

    private String columnName;

    private String propKey;

    private List<Long> otClassifyIds;

    private boolean entryIsSysPreset;

    private String isAllowModify;

    private List<StructProjectConfigSubEntryDto> subEntryEntity;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public List<Long> getOtClassifyIds() {
        return otClassifyIds;
    }

    public void setOtClassifyIds(List<Long> otClassifyIds) {
        this.otClassifyIds = otClassifyIds;
    }

    public boolean isEntryIsSysPreset() {
        return entryIsSysPreset;
    }

    public void setEntryIsSysPreset(boolean entryIsSysPreset) {
        this.entryIsSysPreset = entryIsSysPreset;
    }

    public String getIsAllowModify() {
        return isAllowModify;
    }

    public void setIsAllowModify(String isAllowModify) {
        this.isAllowModify = isAllowModify;
    }

    public List<StructProjectConfigSubEntryDto> getSubEntryEntity() {
        return subEntryEntity;
    }

    public void setSubEntryEntity(List<StructProjectConfigSubEntryDto> subEntryEntity) {
        this.subEntryEntity = subEntryEntity;
    }
}
