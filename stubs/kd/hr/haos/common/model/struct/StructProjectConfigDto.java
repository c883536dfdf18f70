/*
 * Stand-in of the HR org service's org-structure config of an entity: its field entries.
 */
package kd.hr.haos.common.model.struct;

import java.util.List;

public class StructProjectConfigDto {

    private String entityNumber;

    private List<StructProjectConfigFieldEntryDto> fieldEntry;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<StructProjectConfigFieldEntryDto> getFieldEntry() {
        return fieldEntry;
    }

    public void setFieldEntry(List<StructProjectConfigFieldEntryDto> fieldEntry) {
        this.fieldEntry = fieldEntry;
    }
}
