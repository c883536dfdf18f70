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

    private final transient Object parent;

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        if (itemType == null && !isEmpty()) {
            itemType = get(0).getDynamicObjectType();
        }
        return itemType;
    }

    public Object getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject item = new DynamicObject(getDynamicObjectType());
        add(item);
        return item;
    }
}
