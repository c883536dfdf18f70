/*
 * Stand-in of the platform's main entity type: an entity read from the metadata files (see
 * EntityMetadataCache), with its table, properties, app and database route.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public class MainEntityType extends DynamicObjectType {

    private final String bizAppNumber;

    private final String dbRouteKey;

    private LocaleString displayName;

    public MainEntityType(String name, String table, String bizAppNumber, String dbRouteKey) {
        super(name, table);
        this.bizAppNumber = bizAppNumber;
        this.dbRouteKey = dbRouteKey;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(getName()) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** Every field by name, those of the entries included. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collect(this, fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp && !(property instanceof MulBasedataProp)) {
                collect(((EntryProp) property).getItemType(), fields);
            } else {
                fields.putIfAbsent(property.getName(), property);
            }
        }
    }
}
