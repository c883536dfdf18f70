/*
 * Stand-in of the HR query layer's map helper: the set held under a key, made and stored when
 * there is none.
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapCacheUtil {

    public static Set<String> getMapSetVal(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }
}
