/*
 * Stand-in of the HR org service's query of org-structure configs: an entity and its field keys.
 */
package kd.hr.haos.common.model.struct;

import java.util.List;

public class StructProjectConfigQueryParam {

    private String entityType;

    private List<String> propKeys;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public List<String> getPropKeys() {
        return propKeys;
    }

    public void setPropKeys(List<String> propKeys) {
        this.propKeys = propKeys;
    }
}
