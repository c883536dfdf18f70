/*
 * Stand-in of the platform's app tools: the current developer mark, the operation log (rows of
 * bos_operationlog) and the numbers of extension apps (the developer's extension number, made
 * unique among the apps of the store with a suffix).
 */
package kd.bos.devportal.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.isv.ISVService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AppUtils {

    public static String getDeveloperInfo() {
        return ISVService.getISVInfo().getId();
    }

    public static void addLog(String entityNumber, String operation, String description) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_operationlog");
        log.set("bizobj", entityNumber);
        log.set("opname", operation);
        log.set("description", description);
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    public static String autoExtendedNumber(String number) {
        return DevportalUtil.autoIsvNumber(number);
    }

    /** The number, or the number with the suffix (and a count) when an app of the store has it. */
    public static String autoAppNumber(String bizCloudId, String number, String suffix) {
        String candidate = number;
        for (int i = 0; BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id",
                new QFilter[]{new QFilter("number", "=", candidate.toLowerCase())}) != null; i++) {
            candidate = number + suffix + (i == 0 ? "" : String.valueOf(i));
        }
        return candidate;
    }
}
