/*
 * Stand-in of the platform's field property: a stored field of an entity, with the control type
 * that list filters use for it ("text", "enum", "date", ...).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {

    private final String filterControlType;

    public FieldProp(String name, String alias, Class<?> propertyType, String filterControlType) {
        super(name, alias, propertyType);
        this.filterControlType = filterControlType;
    }

    public String getFilterControlType() {
        return filterControlType;
    }
}
