/*
 * Reads what a report opened from the report centre carries in its custom parameters: where it
 * was opened from ("openFrom"), the version time of a shared or subscribed report, and the
 * permission filters handed over for its base-data and admin-org fields.
 */
package kd.hr.hrptmc.business.center.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;

public class ReportCenterUtil {

    /** JSON of field alias to {structure id: filter} for the admin-org F7 of a shared or subscribed report. */
    public static final String PARAM_ADMIN_ORG_F7_PERM_QFILTER = "adminOrgF7PermQFilters";

    /** JSON of field alias to a serialized QFilter limiting the base data that field may show. */
    public static final String PARAM_BASE_DATA_PERM_QFTILER = "baseDataPermQFilters";

    public static boolean openFromMySubscribeOrShare(Map<String, Object> customParams) {
        Object openFrom = customParams.get("openFrom");
        return "mySubscribe".equals(openFrom) || "share".equals(openFrom);
    }

    /** Field alias to its permission filter, or null for an empty text. */
    public static Map<String, QFilter> getBaseDataF7PermQFilters(String baseDataPermQFilterStr) {
        if (HRStringUtils.isEmpty(baseDataPermQFilterStr)) {
            return null;
        }
        Map<String, QFilter> qFilters = new LinkedHashMap<>();
        SerializationUtils.fromJsonString(baseDataPermQFilterStr, Map.class)
                .forEach((alias, qFilter) -> qFilters.put((String) alias, QFilter.fromSerializedString((String) qFilter)));
        return qFilters;
    }

    /** The "versionTime" parameter ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" text, or a Date); now when absent. */
    public static Date getVersionTime(Map<String, Object> customParams) {
        Object versionTime = customParams.get("versionTime");
        if (versionTime == null) {
            return new Date();
        }
        if (versionTime instanceof Date) {
            return (Date) versionTime;
        }
        String text = versionTime.toString().trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad versionTime " + text, e);
        }
    }
}
