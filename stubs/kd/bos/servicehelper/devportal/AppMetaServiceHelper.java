/*
 * Stand-in of the platform's app-metadata helper: loads an app of the store (bos_devportal_bizapp)
 * with its menus (bos_devportal_menu, by seq) and saves its menus back, dropping those taken off
 * the list. A developer saves only its own apps: another developer's app is refused.
 */
package kd.bos.servicehelper.devportal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.isv.ISVService;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Orm;

public class AppMetaServiceHelper {

    private static final String MENU = "bos_devportal_menu";

    /** The app with its menus; null when there is no such app. */
    public static AppMetadata loadAppMetadataById(String appId, boolean withExtensions) {
        DynamicObject app = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "isv,bizcloud", new QFilter[]{new QFilter("id", "=", appId)});
        if (app == null) {
            return null;
        }
        List<AppMenuElement> menus = Orm.select(menuType(), new QFilter[]{new QFilter("bizapp", "=", appId)}, "seq").stream()
                .map(AppMenuElement::new).collect(Collectors.toList());
        return new AppMetadata(appId, app.getString("isv"), app.getString("bizcloud"), menus);
    }

    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean withExtensions) {
        return loadAppMetadataById(appId, withExtensions);
    }

    public static AppMenuElement CreateBlankAppMenuElement() {
        return new AppMenuElement(new DynamicObject(menuType()));
    }

    public static Map<String, Object> save(AppMetadata metadata) {
        Map<String, Object> result = new HashMap<>();
        String isv = ISVService.getISVInfo().getId();
        if (isv == null || !isv.equals(metadata.getIsv())) {
            result.put("success", false);
            result.put("message", "App " + metadata.getId() + " belongs to developer " + metadata.getIsv() + ", not to " + isv);
            return result;
        }
        List<Object> kept = metadata.getAppMenus().stream().map(AppMenuElement::getId).collect(Collectors.toList());
        Orm.delete(menuType(), Orm.select(menuType(), new QFilter[]{new QFilter("bizapp", "=", metadata.getId()),
                new QFilter("id", "not in", kept)}, null).stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        DynamicObject[] rows = metadata.getAppMenus().stream().map(AppMenuElement::getRow).toArray(DynamicObject[]::new);
        for (DynamicObject row : rows) {
            row.set("bizapp", metadata.getId());
        }
        Orm.save(rows);
        result.put("success", true);
        return result;
    }

    private static MainEntityType menuType() {
        return EntityMetadataCache.getDataEntityType(MENU);
    }
}
