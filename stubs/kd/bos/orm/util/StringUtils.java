/*
 * Stand-in of the platform's string helper (kd.bos.orm.util): the same tests as kd.bos.dataentity.utils.
 */
package kd.bos.orm.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
