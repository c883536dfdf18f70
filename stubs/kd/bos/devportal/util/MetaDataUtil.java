/*
 * Stand-in of the platform's designer-metadata tool: makes the designer map of a blank form (it
 * takes the parent form's permission items and the current developer as owner), says whether a
 * form number is taken, and saves a designer map to the store with the form's entity object. A
 * developer saves only forms of its own: another developer's form is refused.
 */
package kd.bos.devportal.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MetaDataUtil {

    /**
     * The designer map of a new form: param id is its number (and id), name a LocaleString;
     * bizappid, bizunitid, modelType, parentId and devType (default "0") are kept.
     */
    public Map<String, Object> createBlankModel(Map<String, Object> param) {
        String number = (String) param.get("id");
        String name = ((LocaleString) param.get("name")).getLocaleValue();
        String isv = ISVService.getISVInfo().getId();
        Map<String, Object> parent = MetadataDao.loadDesignerMetadata((String) param.get("parentId"));
        List<Object> permissionItems = new ArrayList<>();
        if (parent != null) {
            permissionItems.addAll((List<Object>) firstEntityItem(parent).get("PermissionItems"));
        }
        Map<String, Object> entityItem = map("Key", number, "Name", name, "PermissionDimension", map("PublishApps", ""),
                "PermissionItems", permissionItems);
        Map<String, Object> content = map("id", number, "caption", name, "bizappid", param.get("bizappid"),
                "bizunitid", param.get("bizunitid"), "parentId", param.get("parentId"), "devType", param.getOrDefault("devType", "0"));
        content.put("formmeta", map("Key", number, "Isv", isv, "ModelType", param.get("modelType"), "Name", name,
                "Items", new ArrayList<>(Collections.singletonList(map("Key", number, "Name", name)))));
        content.put("entitymeta", map("Key", number, "Isv", isv, "Name", name, "Items", new ArrayList<>(Collections.singletonList(entityItem))));
        content.put("entitytree", map("Name", name));
        return content;
    }

    /** Whether form metadata with this number exists. */
    public boolean checkNumber(String number) {
        return MetadataDao.getIdByNumber(number, MetaCategory.Form) != null;
    }

    /** Saves the designer map; the result holds success, formid and message, or errors on refusal. */
    public Map<String, Object> save(Map<String, Object> content) {
        Map<String, Object> formMeta = (Map<String, Object>) content.get("formmeta");
        String isv = ISVService.getISVInfo().getId();
        if (isv == null || !isv.equals(formMeta.get("Isv"))) {
            String error = "Metadata " + content.get("id") + " belongs to developer " + formMeta.get("Isv") + ", not to " + isv;
            return map("success", false, "errors", new ArrayList<>(Collections.singletonList(new ErrorInfo(error))), "message", error);
        }
        String id = (String) content.get("id");
        DynamicObject meta = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
        meta.set("id", id);
        meta.set("number", formMeta.get("Key"));
        meta.set("isv", isv);
        meta.set("data", SerializationUtils.toJsonString(content));
        DynamicObject entity = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
        entity.set("id", formMeta.get("Key"));
        entity.set("number", formMeta.get("Key"));
        entity.set("name", formMeta.get("Name"));
        SaveServiceHelper.save(new DynamicObject[]{meta, entity});
        return map("success", true, "formid", id, "message", "");
    }

    private static Map<String, Object> firstEntityItem(Map<String, Object> content) {
        return ((List<Map<String, Object>>) ((Map<String, Object>) content.get("entitymeta")).get("Items")).get(0);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
