/*
 * Stand-in of the HR query layer's database-config helper. Every route of the stand-in lives in
 * the one store, so all routes share one database: the sharing id is the store's.
 */
package kd.hr.hbp.business.service.complexobj.util;

public class DBConfigUtil {

    public static final String STORE_SHARING_ID = "standin-store";

    public String getDBConfigSharingId(String routeKey) {
        return STORE_SHARING_ID;
    }
}
