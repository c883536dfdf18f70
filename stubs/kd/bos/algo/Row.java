/*
 * Stand-in of the platform's Row: one DataSet row, read by column index or name. The typed
 * getters convert numbers and text as needed; null stays null.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {

    Object get(int index);

    Object get(String field);

    default String getString(int index) {
        return toStr(get(index));
    }

    default String getString(String field) {
        return toStr(get(field));
    }

    default Long getLong(int index) {
        return toLong(get(index));
    }

    default Long getLong(String field) {
        return toLong(get(field));
    }

    default Integer getInteger(int index) {
        return toInteger(get(index));
    }

    default Integer getInteger(String field) {
        return toInteger(get(field));
    }

    default BigDecimal getBigDecimal(int index) {
        return toDecimal(get(index));
    }

    default BigDecimal getBigDecimal(String field) {
        return toDecimal(get(field));
    }

    default Boolean getBoolean(int index) {
        return toBool(get(index));
    }

    default Boolean getBoolean(String field) {
        return toBool(get(field));
    }

    default Date getDate(int index) {
        return (Date) get(index);
    }

    default Date getDate(String field) {
        return (Date) get(field);
    }

    private static String toStr(Object v) {
        return v == null ? null : v.toString();
    }

    private static Long toLong(Object v) {
        BigDecimal d = toDecimal(v);
        return d == null ? null : d.longValue();
    }

    private static Integer toInteger(Object v) {
        BigDecimal d = toDecimal(v);
        return d == null ? null : d.intValue();
    }

    private static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = v.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    private static Boolean toBool(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        String text = v.toString().trim();
        return v instanceof Number ? ((Number) v).intValue() != 0 : "1".equals(text) || Boolean.parseBoolean(text);
    }
}
