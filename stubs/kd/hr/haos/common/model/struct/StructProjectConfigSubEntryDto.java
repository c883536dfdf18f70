/*
 * Stand-in of the HR org service's use of one structure project by an org field.
 */
package kd.hr.haos.common.model.struct;

public class StructProjectConfigSubEntryDto {

    private Long structProjectId;

    private String enable;

    private boolean subEntryIsSysPreset;

    public Long getStructProjectId() {
        return structProjectId;
    }

    public void setStructProjectId(Long structProjectId) {
        this.structProjectId = structProjectId;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public boolean isSubEntryIsSysPreset() {
        return subEntryIsSysPreset;
    }

    public void setSubEntryIsSysPreset(boolean subEntryIsSysPreset) {
        this.subEntryIsSysPreset = subEntryIsSysPreset;
    }
}
