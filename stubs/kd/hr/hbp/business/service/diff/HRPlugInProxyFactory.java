/*
 * Stand-in of the HR layer's plug-in proxy factory: no extension plug-ins are installed here, so
 * every proxy holds none.
 */
package kd.hr.hbp.business.service.diff;

import java.util.Collections;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(Object owner, Class<T> type, String extPointId, Object filter) {
        return new HRPluginProxy<>(Collections.emptyList());
    }
}
