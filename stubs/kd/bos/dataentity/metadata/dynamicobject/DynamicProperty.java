/*
 * Stand-in of the platform's dynamic property: a named value of a DynamicObject with its Java
 * type and database column (alias). The property classes of kd.bos.entity.property extend it.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;

    private final String alias;

    private final Class<?> propertyType;

    public DynamicProperty(String name, String alias, Class<?> propertyType) {
        this.name = name;
        this.alias = alias;
        this.propertyType = propertyType;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public boolean isDbIgnore() {
        return alias == null || alias.isEmpty();
    }

    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }

    @Override
    public String toString() {
        return name;
    }
}
