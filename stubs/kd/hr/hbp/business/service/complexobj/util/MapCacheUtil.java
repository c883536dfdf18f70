/*
 * Stand-in of the HR query layer's map helper: the map or set held under a key, or a new empty
 * one (not put back; the caller puts it).
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapCacheUtil {

    public static <K, V> Map<K, V> getMapMapVal(Map<String, Map<K, V>> map, String key) {
        Map<K, V> value = map.get(key);
        return value == null ? new HashMap<>(16) : value;
    }

    public static <K, V> Set<V> getMapSetVal(Map<K, Set<V>> map, K key) {
        Set<V> value = map.get(key);
        return value == null ? new HashSet<>(16) : value;
    }
}
