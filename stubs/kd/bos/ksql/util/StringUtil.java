/*
 * Stand-in of the platform's KSQL string helper: the empty test.
 */
package kd.bos.ksql.util;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
