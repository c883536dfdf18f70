/*
 * Id helpers for SQL written by hand.
 */
package kd.hr.hrptmc.common.util;

import java.util.Arrays;
import java.util.stream.Collectors;

public class IDStringUtils {

    /** The ids as an SQL "in" list: [1, 2] gives "(1,2)". */
    public static String genInIdSql(Object[] ids) {
        return Arrays.stream(ids).map(String::valueOf).collect(Collectors.joining(",", "(", ")"));
    }
}
