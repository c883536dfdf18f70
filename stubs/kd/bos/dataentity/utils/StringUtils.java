/*
 * Stand-in of the platform's string helper (kd.bos.dataentity.utils): the empty and blank tests.
 */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    public static boolean isNoneBlank(String... values) {
        for (String value : values) {
            if (isBlank(value)) {
                return false;
            }
        }
        return true;
    }
}
