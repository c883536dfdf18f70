/*
 * Reads what the report centre passes to a report it opens: where it was opened from
 * ("openFrom"), the per-field permission filters of a shared or subscribed report (JSON of field
 * alias to serialized QFilter) and the version time the report shows.
 */
package kd.hr.hrptmc.business.center.utils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class ReportCenterUtil {

    /** JSON of field alias to a map of org structure id (as text) to a serialized QFilter. */
    public static final String PARAM_ADMIN_ORG_F7_PERM_QFILTER = "adminOrgF7PermQFilters";

    /** JSON of field alias to a serialized QFilter limiting the base data the sharer may see. */
    public static final String PARAM_BASE_DATA_PERM_QFTILER = "baseDataPermQFilters";

    public static boolean openFromMySubscribeOrShare(Map<String, Object> customParams) {
        Object openFrom = customParams.get("openFrom");
        return "mySubscribe".equals(openFrom) || "share".equals(openFrom);
    }

    /** The permission filter of each field alias, or null when the text is empty. */
    public static Map<String, QFilter> getBaseDataF7PermQFilters(String permQFilters) {
        if (StringUtils.isBlank(permQFilters)) {
            return null;
        }
        Map<String, QFilter> result = new HashMap<>(16);
        ((Map<String, String>) SerializationUtils.fromJsonString(permQFilters, Map.class))
                .forEach((fieldAlias, qFilter) -> result.put(fieldAlias, QFilter.fromSerializedString(qFilter)));
        return result;
    }

    /** The "versionTime" parameter (a Date or date text); now when it is missing or not a date. */
    public static Date getVersionTime(Map<String, Object> customParams) {
        Object versionTime = customParams.get("versionTime");
        if (versionTime instanceof Date) {
            return (Date) versionTime;
        }
        try {
            return versionTime == null ? new Date() : HRDateTimeUtils.parseDate(versionTime.toString());
        } catch (ParseException e) {
            return new Date();
        }
    }
}
