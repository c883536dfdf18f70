/*
 * Stand-in of the platform's dynamic object type: the named set of properties of an entity, of
 * one of its entries, or of a flat query row. Its alias is the table that holds its rows.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;

    private final String alias;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void addProperty(DynamicProperty property) {
        properties.add(property);
    }

    /** The property of that name, matched exactly or else ignoring case; null if none. */
    public DynamicProperty getProperty(String propertyName) {
        IDataEntityProperty found = null;
        for (IDataEntityProperty property : properties) {
            if (property.getName().equals(propertyName)) {
                return (DynamicProperty) property;
            }
            if (found == null && property.getName().equalsIgnoreCase(propertyName)) {
                found = property;
            }
        }
        return (DynamicProperty) found;
    }

    public IDataEntityProperty findProperty(String propertyName) {
        return getProperty(propertyName);
    }

    public DynamicProperty getPrimaryKey() {
        return getProperty("id");
    }

    @Override
    public String toString() {
        return name;
    }
}
