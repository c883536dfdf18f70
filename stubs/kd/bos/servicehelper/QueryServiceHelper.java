/*
 * Stand-in of the platform's query helper: flat rows of an entity, keyed by the select strings,
 * read from the stand-in store.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import standin.Orm;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Orm.rows(selectFields, Orm.select(EntityMetadataCache.getDataEntityType(entityName), filters, null), filters);
    }
}
