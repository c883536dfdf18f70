/*
 * Stand-in of the platform's string helper (kd.bos.orm.util): the same tests as
 * kd.bos.dataentity.utils, and an empty test of any value by its text.
 */
package kd.bos.orm.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {

    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
