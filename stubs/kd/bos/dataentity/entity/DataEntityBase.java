/*
 * Stand-in of the platform's data-entity base: an entity object with a type and a primary key.
 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public abstract class DataEntityBase {

    public abstract DynamicObjectType getDataEntityType();

    public abstract Object getPkValue();
}
