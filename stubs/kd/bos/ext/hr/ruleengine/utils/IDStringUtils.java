/*
 * Stand-in of the HR rule engine's id helper: whether an id (number or text) is empty, that is
 * null, blank or 0.
 */
package kd.bos.ext.hr.ruleengine.utils;

public class IDStringUtils {

    public static boolean idEmpty(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue() == 0L;
        }
        return id == null || id.toString().trim().isEmpty() || "0".equals(id.toString().trim());
    }

    public static boolean idNotEmpty(Object id) {
        return !idEmpty(id);
    }
}
