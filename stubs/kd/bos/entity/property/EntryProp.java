/*
 * Stand-in of the platform's entry property: a collection of child rows kept in their own table,
 * joined to the owner by a parent column.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    private final DynamicObjectType itemType;

    private final String parentColumn;

    public EntryProp(String name, DynamicObjectType itemType, String parentColumn) {
        super(name, "", DynamicObjectCollection.class);
        this.itemType = itemType;
        this.parentColumn = parentColumn;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public String getParentColumn() {
        return parentColumn;
    }
}
