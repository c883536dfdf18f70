/*
 * Stand-in of the platform's collection helper (kd.bos.orm.util): the same tests as kd.bos.util.
 */
package kd.bos.orm.util;

public class CollectionUtils extends kd.bos.util.CollectionUtils {
}
