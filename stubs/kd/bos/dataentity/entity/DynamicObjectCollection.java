/*
 * Stand-in of the platform's DynamicObjectCollection: a list of DynamicObjects of one item type
 * (entry rows, or query results).
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private transient DynamicObjectType itemType;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicObjectType() {
        if (itemType == null && !isEmpty()) {
            itemType = get(0).getDynamicObjectType();
        }
        return itemType;
    }

    public DynamicObject addNew() {
        DynamicObject item = new DynamicObject(getDynamicObjectType());
        add(item);
        return item;
    }
}
