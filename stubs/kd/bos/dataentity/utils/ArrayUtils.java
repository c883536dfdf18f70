/*
 * Stand-in of the platform's array helper: joins two arrays into one of the first's component type.
 */
package kd.bos.dataentity.utils;

import java.util.Arrays;

public class ArrayUtils {

    public static <T> T[] addAll(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
