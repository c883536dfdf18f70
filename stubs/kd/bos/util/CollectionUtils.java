/*
 * Stand-in of the platform's collection helper (kd.bos.util): null-safe empty tests.
 */
package kd.bos.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> values) {
        return !isEmpty(values);
    }

    public static boolean isEmpty(Map<?, ?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> values) {
        return !isEmpty(values);
    }
}
