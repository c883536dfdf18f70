/*
 * Stand-in of the platform's app reader: an app's number from the store.
 */
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AppReader {

    public static String getAppNumberById(String appId) {
        DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache(appId, "bos_devportal_bizapp", "number");
        return app == null ? null : app.getString("number");
    }
}
