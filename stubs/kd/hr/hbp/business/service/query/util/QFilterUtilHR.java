/*
 * Stand-in of the HR query layer's filter renderer: writes a QFilter as a SQL condition on the
 * columns named by its properties, values as literals, nests in parentheses (AND binding tighter
 * than OR, as the QFilter reads). The flags, temp-table map and IN-list threshold are the
 * caller's; the stand-in keeps every IN list inline and makes no temp table.
 */
package kd.hr.hbp.business.service.query.util;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import kd.bos.db.DBRoute;
import kd.bos.db.pktemptable.PKTempTable;
import kd.bos.orm.query.QFilter;

public class QFilterUtilHR {

    public static String toQFilterString(QFilter filter, boolean flag1, boolean flag2, Map<String, PKTempTable> tempTables,
            DBRoute route, int inThreshold) {
        StringBuilder sql = new StringBuilder("(").append(condition(filter));
        for (QFilter.QFilterNest nest : filter.getNests(true)) {
            sql.append(' ').append(nest.getOp()).append(' ')
                    .append(toQFilterString(nest.getFilter(), flag1, flag2, tempTables, route, inThreshold));
        }
        return sql.append(')').toString();
    }

    private static String condition(QFilter filter) {
        if (filter.isExpression()) {
            String sql = filter.getProperty();
            for (Object param : filter.getParams() == null ? new Object[0] : filter.getParams()) {
                sql = sql.replaceFirst("\\?", Matcher.quoteReplacement(literal(param)));
            }
            return sql;
        }
        String cp = filter.getCP();
        if (cp.endsWith("null")) {
            return filter.getProperty() + " " + cp;
        }
        Object value = filter.getValue();
        if (cp.endsWith("in")) {
            Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            return filter.getProperty() + " " + cp + " (" + items.stream().map(QFilterUtilHR::literal).collect(Collectors.joining(",")) + ")";
        }
        return filter.getProperty() + " " + cp + " " + literal(value);
    }

    private static String literal(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "'1'" : "'0'";
        }
        String text = value instanceof Date ? new Timestamp(((Date) value).getTime()).toString() : value.toString();
        return "'" + text.replace("'", "''") + "'";
    }
}
