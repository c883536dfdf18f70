/*
 * Stand-in of the platform's metadata reader: designer metadata of forms lives in the store
 * (bos_formmeta, as JSON of the designer map) and is read back as mutable maps and lists.
 */
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MetadataDao {

    /** The designer map of the form metadata with that id; null when there is none. */
    public static Map<String, Object> loadDesignerMetadata(String id) {
        DynamicObject meta = id == null ? null : BusinessDataServiceHelper.loadSingleFromCache(id, "bos_formmeta", "data");
        return meta == null ? null : SerializationUtils.fromJsonString(meta.getString("data"), Map.class);
    }

    /** The id of the form metadata with that number; null when there is none. */
    public static String getIdByNumber(String number, MetaCategory category) {
        DynamicObject meta = BusinessDataServiceHelper.loadSingle("bos_formmeta", "id", new QFilter[]{new QFilter("number", "=", number)});
        return meta == null ? null : meta.getString("id");
    }
}
