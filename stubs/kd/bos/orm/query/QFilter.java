/*
 * Stand-in of the platform's query filter: "property operator value", with AND/OR nests added in
 * place. The stand-in's ORM evaluates it on loaded rows (AND binds tighter than OR, as in SQL).
 * QFilter.of holds a SQL condition instead. The serialized form is JSON.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String AND = "AND";

    public static final String OR = "OR";

    private String property;

    private final String cp;

    private final Object value;

    private final Object[] params;

    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null);
    }

    private QFilter(String property, String cp, Object value, Object[] params) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
        this.params = params;
    }

    /** A condition written in SQL, with "?" parameters. */
    public static QFilter of(String expression, Object... params) {
        return new QFilter(expression, null, null, params);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(AND, filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest(OR, filter));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public Object[] getParams() {
        return params;
    }

    public boolean isExpression() {
        return cp == null;
    }

    /** The nested filters in the order they were added; the flag is kept for the callers' signature. */
    public List<QFilterNest> getNests(boolean includeChildren) {
        return Collections.unmodifiableList(nests);
    }

    public String toSerializedString() {
        return SerializationUtils.toJsonString(toMap());
    }

    public static QFilter fromSerializedString(String text) {
        return fromMap(SerializationUtils.fromJsonString(text, Map.class));
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("p", property);
        map.put("cp", cp);
        map.put("v", write(value));
        if (params != null) {
            map.put("params", write(params));
        }
        List<Object> nestMaps = new ArrayList<>();
        for (QFilterNest nest : nests) {
            nestMaps.add(List.of(nest.getOp(), nest.getFilter().toMap()));
        }
        map.put("nests", nestMaps);
        return map;
    }

    private static QFilter fromMap(Map<String, Object> map) {
        Object params = read(map.get("params"));
        QFilter filter = new QFilter((String) map.get("p"), (String) map.get("cp"), read(map.get("v")),
                params == null ? null : ((List<?>) params).toArray());
        for (Object nest : (List<?>) map.get("nests")) {
            List<?> pair = (List<?>) nest;
            filter.nests.add(new QFilterNest((String) pair.get(0), fromMap((Map<String, Object>) pair.get(1))));
        }
        return filter;
    }

    private static Object write(Object value) {
        if (value instanceof Date) {
            return Map.of("date", ((Date) value).getTime());
        }
        if (value instanceof Long) {
            return Map.of("long", value);
        }
        if (value == QEmptyValue.value) {
            return Map.of("empty", true);
        }
        if (value instanceof Object[]) {
            value = List.of((Object[]) value);
        }
        if (value instanceof Collection) {
            List<Object> items = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> items.add(write(item)));
            return items;
        }
        return value;
    }

    private static Object read(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.containsKey("date")) {
                return new Date(((Number) map.get("date")).longValue());
            }
            return map.containsKey("long") ? (Object) ((Number) map.get("long")).longValue() : QEmptyValue.value;
        }
        if (value instanceof List) {
            List<Object> items = new ArrayList<>();
            ((List<?>) value).forEach(item -> items.add(read(item)));
            return items;
        }
        return value;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(isExpression() ? property : property + " " + cp + " " + value);
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    /** One AND or OR link to a nested filter. */
    public static class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String op;

        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
