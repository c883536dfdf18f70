/*
 * Stand-in of the HR layer's micro-service caller: invokes a named service method of an HR app.
 * Here it answers the org-structure service (haos IHAOSStructProjectService
 * queryStructInfoByProId) from the haos_adminorghrf7 rows of the store; other calls are refused.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        if ("haos".equals(app) && "IHAOSStructProjectService".equals(service) && "queryStructInfoByProId".equals(method)) {
            return queryStructInfoByProId((List<?>) args[0], (Date) args[1], (Long) args[2]);
        }
        throw new UnsupportedOperationException("No stand-in for " + app + "." + service + "." + method);
    }

    /**
     * The structure info of the orgs (business ids) in one structure project at a date (the
     * current versions when the date is null), keyed by business id as text.
     */
    private static Map<String, Map<String, Object>> queryStructInfoByProId(List<?> boIds, Date date, Long structProjectId) {
        QFilter filter = new QFilter("boid", "in", boIds).and("structproject", "=", structProjectId);
        if (date == null) {
            filter.and("iscurrentversion", "=", true);
        } else {
            filter.and("bsed", "<=", date).and("bsled", ">=", date);
        }
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("haos_adminorghrf7").queryOriginalArray(
                "id, boid, number, structlongnumber", new QFilter[]{filter})) {
            Map<String, Object> info = new HashMap<>();
            info.put("id", row.getLong("id"));
            info.put("number", row.getString("number"));
            info.put("structlongnumber", row.getString("structlongnumber"));
            result.put(row.getString("boid"), info);
        }
        return result;
    }
}
