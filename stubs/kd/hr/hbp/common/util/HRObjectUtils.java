/*
 * Stand-in of the HR layer's object helper: a deep copy through Java serialization.
 */
package kd.hr.hbp.common.util;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public class HRObjectUtils {

    @SuppressWarnings("unchecked")
    public static <T> T clone(T value) {
        return value == null ? null : (T) SerializationUtils.clone((Serializable) value);
    }
}
