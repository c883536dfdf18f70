/*
 * Stand-in of the platform's multi-select base-data property: a collection of link rows (fpkid,
 * fid, fbasedataid) whose "fbasedataid" references the chosen rows.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends EntryProp {

    public MulBasedataProp(String name, String table, String baseEntityId) {
        super(name, linkType(name, table, baseEntityId), "fid");
    }

    private static DynamicObjectType linkType(String name, String table, String baseEntityId) {
        DynamicObjectType type = new DynamicObjectType(name, table);
        type.addProperty(new LongProp("id", "fpkid"));
        type.addProperty(new BasedataProp("fbasedataid", "fbasedataid", baseEntityId));
        return type;
    }
}
