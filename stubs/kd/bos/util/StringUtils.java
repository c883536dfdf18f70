/*
 * Stand-in of the platform's string helper (kd.bos.util): the same tests as kd.bos.dataentity.utils.
 */
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
