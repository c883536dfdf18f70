/*
 * Part of the platform stand-in (no platform class): the ORM behind the service helpers. It loads
 * entity rows of the store into DynamicObjects (multi-language values from the "_l" table,
 * entries from their tables, references read on first access), evaluates QFilters on them, sorts,
 * projects them to objects or flat rows, and saves and deletes them.
 */
package standin;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;

public final class Orm {

    private static final Map<String, MainEntityType> BARE_TYPES = new HashMap<>();

    private Orm() {
    }

    // ---------------------------------------------------------------- values

    public static Object defaultValue(DynamicProperty property) {
        if (property instanceof EntryProp) {
            return new DynamicObjectCollection(((EntryProp) property).getItemType());
        }
        if (property instanceof MuliLangTextProp) {
            return new OrmLocaleValue();
        }
        Class<?> type = property.getPropertyType();
        if (type == long.class) {
            return 0L;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == BigDecimal.class) {
            return BigDecimal.ZERO;
        }
        return type == String.class ? "" : null;
    }

    /** The id a reference holds, 0 when it holds none. */
    public static Object emptyToZero(Object id) {
        return isEmpty(id) ? 0L : id;
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    public static boolean hasStringKey(BasedataProp property) {
        MainEntityType target = EntityMetadataCache.getAll().get(property.getBaseEntityId());
        return target != null && target.getPrimaryKey().getPropertyType() == String.class;
    }

    /** The referenced row, or an object holding only the id when the row is not in the store. */
    public static DynamicObject reference(BasedataProp property, Object id) {
        if (isEmpty(id)) {
            return null;
        }
        MainEntityType target = EntityMetadataCache.getAll().get(property.getBaseEntityId());
        if (target == null) {
            synchronized (BARE_TYPES) {
                target = BARE_TYPES.computeIfAbsent(property.getBaseEntityId(), name -> {
                    MainEntityType bare = new MainEntityType(name, "", "", "");
                    bare.addProperty(new LongProp("id", ""));
                    return bare;
                });
            }
        } else {
            List<DynamicObject> rows = load(target, Collections.singletonList(id));
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
        }
        DynamicObject only = new DynamicObject(target);
        only.set("id", target.getPrimaryKey().getPropertyType() == String.class ? id.toString() : toLong(id));
        return only;
    }

    // ---------------------------------------------------------------- reads

    /** Full objects of the entity that pass all filters (null ones are skipped), in the given order. */
    public static List<DynamicObject> select(MainEntityType type, QFilter[] filters, String orderBy) {
        List<QFilter> all = filters == null ? Collections.emptyList()
                : Arrays.stream(filters).filter(f -> f != null).collect(Collectors.toList());
        List<DynamicObject> rows = load(type, idsOf(all));
        rows.removeIf(row -> !all.stream().allMatch(f -> matches(f, row)));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        return rows;
    }

    public static List<DynamicObject> load(MainEntityType type, Collection<?> ids) {
        List<DynamicObject> rows = new ArrayList<>();
        loadRows(type, type.getPrimaryKey().getAlias(), ids).forEach(pair -> rows.add((DynamicObject) pair[0]));
        return rows;
    }

    /** The objects holding only the selected top-level properties (and the id). */
    public static DynamicObject[] objects(String selectFields, List<DynamicObject> rows) {
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            return rows.toArray(new DynamicObject[0]);
        }
        Set<String> tops = new LinkedHashSet<>();
        tops.add("id");
        for (String[] item : selectItems(selectFields)) {
            String top = item[0].split("\\.")[0];
            tops.add(top.endsWith("_id") ? top.substring(0, top.length() - 3) : top);
        }
        return rows.stream().map(row -> copy(row, tops)).toArray(DynamicObject[]::new);
    }

    private static DynamicObject copy(DynamicObject row, Collection<String> names) {
        DynamicObject copy = new DynamicObject(row.getDynamicObjectType());
        for (String name : names) {
            DynamicProperty property = row.getDynamicObjectType().getProperty(name);
            if (property != null) {
                copy.set(name, row.get(property instanceof BasedataProp ? name + "_id" : name));
            }
        }
        return copy;
    }

    /**
     * Flat rows keyed by the select strings ("a.b" or "a.b as c"). When an entry field is selected
     * there is one row per entry row that passes the filters.
     */
    public static DynamicObjectCollection rows(String selectFields, List<DynamicObject> objects, QFilter[] filters) {
        List<String[]> items = selectItems(selectFields);
        DynamicObjectType rowType = new DynamicObjectType("row", "");
        items.forEach(item -> rowType.addProperty(new DynamicProperty(item[1], "", Object.class)));
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (DynamicObject object : objects) {
            DynamicObjectType type = object.getDynamicObjectType();
            String entry = items.stream().map(item -> item[0].split("\\.")[0])
                    .filter(top -> type.getProperty(top) instanceof EntryProp).findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null ? Collections.emptyList() : object.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                if (entryRow != null && filters != null && !entryRowPasses(object, entry, entryRow, filters)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                items.forEach(item -> row.set(item[1], flatValue(object, entry, entryRow, item[0])));
                result.add(row);
            }
        }
        return result;
    }

    private static boolean entryRowPasses(DynamicObject object, String entry, DynamicObject entryRow, QFilter[] filters) {
        List<String> names = object.getDynamicObjectType().getProperties().stream().map(IDataEntityProperty::getName).collect(Collectors.toList());
        DynamicObject view = copy(object, names);
        DynamicObjectCollection only = new DynamicObjectCollection(entryRow.getDynamicObjectType());
        only.add(entryRow);
        view.set(entry, only);
        return Arrays.stream(filters).allMatch(filter -> filter == null || matches(filter, view));
    }

    private static List<String[]> selectItems(String selectFields) {
        List<String[]> items = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("(?i)\\s+as\\s+");
            if (!parts[0].isEmpty()) {
                items.add(new String[]{parts[0].trim(), parts[parts.length - 1].trim()});
            }
        }
        return items;
    }

    private static Object flatValue(DynamicObject object, String entry, DynamicObject entryRow, String path) {
        Object current = object;
        String[] segments = path.split("\\.");
        for (int i = 0; i < segments.length && current != null; i++) {
            DynamicObject owner = (DynamicObject) current;
            DynamicProperty property = owner.getDynamicObjectType().getProperty(segments[i]);
            boolean last = i == segments.length - 1;
            if (property instanceof EntryProp) {
                current = segments[i].equals(entry) && owner == object && !last ? entryRow : null;
            } else if (property instanceof BasedataProp && (last || i == segments.length - 2 && "id".equals(segments[i + 1]))) {
                return owner.get(segments[i] + "_id");
            } else if (property instanceof BasedataProp) {
                current = owner.get(segments[i]);
            } else if (property instanceof MuliLangTextProp) {
                return last ? ((LocaleString) owner.get(segments[i])).getLocaleValue() : null;
            } else {
                return last ? owner.get(segments[i]) : null;
            }
        }
        return current;
    }

    private static Collection<?> idsOf(List<QFilter> filters) {
        for (QFilter filter : filters) {
            if ("id".equals(filter.getProperty()) && filter.getNests(true).isEmpty()
                    && ("=".equals(filter.getCP()) || "in".equals(filter.getCP())) && filter.getValue() != QEmptyValue.value) {
                return items(filter.getValue());
            }
        }
        return null;
    }

    /** Rows of a table with their entries and multi-language values, as pairs of object and key-column value. */
    private static List<Object[]> loadRows(DynamicObjectType type, String keyColumn, Collection<?> keys) {
        String table = type.getAlias();
        String pk = type.getPrimaryKey().getAlias();
        if (keys != null && keys.isEmpty()) {
            return new ArrayList<>();
        }
        String where = keys == null ? "" : " WHERE " + keyColumn + " IN (" + marks(keys.size()) + ")";
        List<Map<String, Object>> records = Store.query("SELECT * FROM " + table + where + " ORDER BY " + pk,
                keys == null ? null : keys.toArray(), Orm::records);
        List<Object[]> result = new ArrayList<>();
        Map<String, DynamicObject> byId = new LinkedHashMap<>();
        List<MuliLangTextProp> localeProps = type.getProperties().stream().filter(property -> property instanceof MuliLangTextProp)
                .map(property -> (MuliLangTextProp) property).collect(Collectors.toList());
        for (Map<String, Object> record : records) {
            DynamicObject object = new DynamicObject(type);
            for (IDataEntityProperty property : type.getProperties()) {
                if (!(property instanceof EntryProp || property instanceof MuliLangTextProp) && !property.isDbIgnore()) {
                    object.set(property.getName(), fromDb((DynamicProperty) property, record.get(property.getAlias().toLowerCase())));
                }
            }
            result.add(new Object[]{object, record.get(keyColumn.toLowerCase())});
            byId.put(String.valueOf(object.getPkValue()), object);
        }
        if (byId.isEmpty()) {
            return result;
        }
        if (!localeProps.isEmpty()) {
            loadLocales(type, byId, records, localeProps);
        }
        List<Object> ids = records.stream().map(record -> record.get(pk.toLowerCase())).collect(Collectors.toList());
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                EntryProp entry = (EntryProp) property;
                Map<String, DynamicObjectCollection> children = new HashMap<>();
                byId.forEach((id, parent) -> {
                    DynamicObjectCollection collection = new DynamicObjectCollection(entry.getItemType());
                    children.put(id, collection);
                    parent.set(entry.getName(), collection);
                });
                List<Object[]> childRows = loadRows(entry.getItemType(), entry.getParentColumn(), ids);
                if (entry.getItemType().getProperty("seq") != null) {
                    childRows.sort(Comparator.comparingLong(pair -> ((DynamicObject) pair[0]).getLong("seq")));
                }
                childRows.forEach(pair -> children.get(String.valueOf(pair[1])).add((DynamicObject) pair[0]));
            }
        }
        return result;
    }

    private static void loadLocales(DynamicObjectType type, Map<String, DynamicObject> byId, List<Map<String, Object>> records,
            List<MuliLangTextProp> localeProps) {
        String pk = type.getPrimaryKey().getAlias().toLowerCase();
        Object[] ids = records.stream().map(record -> record.get(pk)).distinct().toArray();
        Map<String, List<Map<String, Object>>> localeRows = Store.query("SELECT * FROM " + type.getAlias() + "_l WHERE " + pk + " IN ("
                + marks(ids.length) + ")", ids, Orm::records)
                .stream().collect(Collectors.groupingBy(row -> String.valueOf(row.get(pk))));
        for (Map<String, Object> record : records) {
            String id = String.valueOf(record.get(pk));
            for (MuliLangTextProp property : localeProps) {
                OrmLocaleValue value = new OrmLocaleValue();
                String column = property.getAlias().toLowerCase();
                for (Map<String, Object> localeRow : localeRows.getOrDefault(id, Collections.emptyList())) {
                    if (localeRow.get(column) != null) {
                        value.put((String) localeRow.get("flocaleid"), (String) localeRow.get(column));
                    }
                }
                if (value.isEmpty() && record.get(column) != null && !record.get(column).toString().trim().isEmpty()) {
                    value.setLocaleValue((String) record.get(column));
                }
                byId.get(id).set(property.getName(), value);
            }
        }
    }

    private static List<Map<String, Object>> records(java.sql.ResultSet rs) throws java.sql.SQLException {
        List<Map<String, Object>> records = new ArrayList<>();
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> record = new HashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                record.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
            }
            records.add(record);
        }
        return records;
    }

    private static String marks(int count) {
        return String.join(",", Collections.nCopies(count, "?"));
    }

    private static Object fromDb(DynamicProperty property, Object value) {
        if (property instanceof BasedataProp) {
            return isEmpty(value) ? null : value;
        }
        Class<?> type = property.getPropertyType();
        if (type == String.class) {
            return value == null || " ".equals(value) ? "" : value.toString();
        }
        if (type == boolean.class) {
            return toBoolean(value);
        }
        if (value == null) {
            return defaultValue(property);
        }
        if (type == long.class) {
            return ((Number) value).longValue();
        }
        if (type == int.class) {
            return ((Number) value).intValue();
        }
        return value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value;
    }

    private static Object toDb(DynamicProperty property, Object value) {
        if (property instanceof BasedataProp) {
            Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            return hasStringKey((BasedataProp) property) ? (isEmpty(id) ? " " : id.toString()) : toLong(id);
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        Class<?> type = property.getPropertyType();
        if (type == long.class || type == int.class) {
            return type == long.class ? toLong(value) : (Object) (int) toLong(value);
        }
        if (type == boolean.class) {
            return toBoolean(value) ? "1" : "0";
        }
        if (type == BigDecimal.class) {
            return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
        }
        if (type == Date.class) {
            return value == null ? null : new Timestamp(((Date) value).getTime());
        }
        return value == null ? "" : value.toString();
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return isEmpty(value) ? 0L : Long.parseLong(value.toString().trim());
    }

    // ---------------------------------------------------------------- writes

    /** Inserts new objects (assigning ids) and updates stored ones: only the properties they hold; held entries are replaced. */
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            write(object, null, null);
        }
        return objects;
    }

    private static void write(DynamicObject object, String parentColumn, Object parentId) {
        DynamicObjectType type = object.getDynamicObjectType();
        DynamicProperty pk = type.getPrimaryKey();
        Object id = object.getPkValue();
        if (id instanceof String && pk.getPropertyType() == long.class) {
            id = toLong(id);
        }
        boolean fresh = parentColumn != null || isEmpty(id)
                || Store.query("SELECT 1 FROM " + type.getAlias() + " WHERE " + pk.getAlias() + " = ?", new Object[]{id}, rs -> !rs.next());
        if (isEmpty(id)) {
            id = pk.getPropertyType() == String.class ? String.valueOf(Store.nextId()) : (Object) Store.nextId();
            object.set("id", id);
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (fresh) {
            columns.add(pk.getAlias());
            values.add(id);
            if (parentColumn != null) {
                columns.add(parentColumn);
                values.add(parentId);
            }
        }
        boolean locales = false;
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if (property == pk || property instanceof EntryProp || property.isDbIgnore() || !(fresh || object.holds(name))) {
                continue;
            }
            locales |= property instanceof MuliLangTextProp;
            columns.add(property.getAlias());
            values.add(toDb((DynamicProperty) property, object.get(property instanceof BasedataProp ? name + "_id" : name)));
        }
        if (fresh) {
            Store.execute("INSERT INTO " + type.getAlias() + " (" + String.join(",", columns) + ") VALUES (" + marks(columns.size()) + ")",
                    values.toArray());
        } else if (!columns.isEmpty()) {
            values.add(id);
            Store.execute("UPDATE " + type.getAlias() + " SET " + String.join(" = ?,", columns) + " = ? WHERE " + pk.getAlias() + " = ?",
                    values.toArray());
        }
        if (locales) {
            writeLocales(object, id, fresh);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp && (fresh || object.holds(property.getName()))) {
                EntryProp entry = (EntryProp) property;
                if (!fresh) {
                    deleteChildren(entry, Collections.singletonList(id));
                }
                for (DynamicObject row : object.getDynamicObjectCollection(entry.getName())) {
                    write(row, entry.getParentColumn(), id);
                }
            }
        }
    }

    private static void writeLocales(DynamicObject object, Object id, boolean fresh) {
        DynamicObjectType type = object.getDynamicObjectType();
        String pk = type.getPrimaryKey().getAlias();
        String table = type.getAlias() + "_l";
        Map<String, Map<String, Object>> byLocale = new LinkedHashMap<>();
        if (!fresh) {
            Store.query("SELECT * FROM " + table + " WHERE " + pk + " = ?", new Object[]{id}, Orm::records)
                    .forEach(row -> byLocale.put((String) row.get("flocaleid"), row));
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof MuliLangTextProp && (fresh || object.holds(property.getName()))) {
                String column = property.getAlias().toLowerCase();
                byLocale.values().forEach(row -> row.remove(column));
                ((LocaleString) object.get(property.getName())).forEach((locale, text) ->
                        byLocale.computeIfAbsent(locale, key -> new HashMap<>()).put(column, text));
            }
        }
        Store.execute("DELETE FROM " + table + " WHERE " + pk + " = ?", id);
        byLocale.forEach((locale, row) -> {
            List<String> columns = new ArrayList<>(Arrays.asList("fpkid", pk, "flocaleid"));
            List<Object> values = new ArrayList<>(Arrays.asList(String.valueOf(Store.nextId()), id, locale));
            row.forEach((column, text) -> {
                if (!columns.contains(column)) {
                    columns.add(column);
                    values.add(text);
                }
            });
            Store.execute("INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES (" + marks(columns.size()) + ")",
                    values.toArray());
        });
    }

    /** Deletes the rows with these ids, with their entries and multi-language rows. */
    public static void delete(DynamicObjectType type, Collection<?> ids) {
        if (ids.isEmpty()) {
            return;
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                deleteChildren((EntryProp) property, ids);
            }
        }
        String pk = type.getPrimaryKey().getAlias();
        if (type.getProperties().stream().anyMatch(property -> property instanceof MuliLangTextProp)) {
            Store.execute("DELETE FROM " + type.getAlias() + "_l WHERE " + pk + " IN (" + marks(ids.size()) + ")", ids.toArray());
        }
        Store.execute("DELETE FROM " + type.getAlias() + " WHERE " + pk + " IN (" + marks(ids.size()) + ")", ids.toArray());
    }

    private static void deleteChildren(EntryProp entry, Collection<?> parentIds) {
        DynamicObjectType itemType = entry.getItemType();
        String sql = "SELECT " + itemType.getPrimaryKey().getAlias() + " FROM " + itemType.getAlias() + " WHERE " + entry.getParentColumn()
                + " IN (" + marks(parentIds.size()) + ")";
        delete(itemType, Store.query(sql, parentIds.toArray(), rs -> {
            List<Object> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getObject(1));
            }
            return ids;
        }));
    }

    // ---------------------------------------------------------------- filters

    public static boolean matches(QFilter filter, DynamicObject object) {
        boolean any = false;
        boolean all = single(filter, object);
        for (QFilter.QFilterNest nest : filter.getNests(true)) {
            if (QFilter.AND.equals(nest.getOp())) {
                all = all && matches(nest.getFilter(), object);
            } else {
                any = any || all;
                all = matches(nest.getFilter(), object);
            }
        }
        return any || all;
    }

    private static boolean single(QFilter filter, DynamicObject object) {
        if (filter.isExpression()) {
            // An expression filter is evaluated by a SELECT with no table, so it cannot read the
            // row's columns and gives the same answer for every object, whereas the platform puts
            // the expression into the WHERE clause of the entity's query.
            return Store.query("SELECT CASE WHEN (" + filter.getProperty() + ") THEN 1 ELSE 0 END", filter.getParams(),
                    rs -> rs.next() && rs.getInt(1) == 1);
        }
        for (Object value : pathValues(object, filter.getProperty())) {
            if (test(value, filter.getCP(), filter.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** The values a dotted path reaches: through references ("ref.id" reads the held id), and through every row of an entry. */
    private static List<Object> pathValues(DynamicObject object, String path) {
        List<Object> current = Collections.singletonList(object);
        String[] segments = path.split("\\.");
        for (int i = 0; i < segments.length; i++) {
            List<Object> next = new ArrayList<>();
            boolean last = i == segments.length - 1;
            boolean heldId = false;
            for (Object item : current) {
                DynamicObject owner = (DynamicObject) item;
                DynamicProperty property = owner == null ? null : owner.getDynamicObjectType().getProperty(segments[i]);
                if (owner == null) {
                    next.add(null);
                } else if (property instanceof EntryProp && !last) {
                    DynamicObjectCollection rows = owner.getDynamicObjectCollection(segments[i]);
                    next.addAll(rows.isEmpty() ? Collections.singletonList(null) : rows);
                } else if (property instanceof BasedataProp && (last || i == segments.length - 2 && "id".equals(segments[i + 1]))) {
                    next.add(owner.get(segments[i] + "_id"));
                    heldId = true;
                } else {
                    next.add(owner.get(segments[i]));
                }
            }
            if (heldId) {
                return next;
            }
            current = next;
        }
        return current;
    }

    private static boolean test(Object value, String cp, Object target) {
        switch (cp) {
            case "=":
                return target == QEmptyValue.value ? isEmpty(value) : same(value, target);
            case "!=":
            case "<>":
                return target == QEmptyValue.value ? !isEmpty(value) : !same(value, target);
            case "in":
                return items(target).stream().anyMatch(item -> same(value, item));
            case "not in":
                return items(target).stream().noneMatch(item -> same(value, item));
            case ">":
                return value != null && target != null && compare(value, target) > 0;
            case ">=":
                return value != null && target != null && compare(value, target) >= 0;
            case "<":
                return value != null && target != null && compare(value, target) < 0;
            case "<=":
                return value != null && target != null && compare(value, target) <= 0;
            case "like":
                return like(value, target);
            case "is null":
                return value == null;
            default:
                // Operators of the platform's QCP that are not listed above, such as "is not
                // null", "not like" or "ftlike", throw here instead of filtering.
                throw new IllegalArgumentException("Unsupported filter operator " + cp);
        }
    }

    private static List<Object> items(Object target) {
        if (target instanceof Collection) {
            return new ArrayList<>((Collection<?>) target);
        }
        return target instanceof Object[] ? Arrays.asList((Object[]) target) : Collections.singletonList(target);
    }

    private static boolean like(Object value, Object pattern) {
        if (value == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toString().toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(plain(value).toString()).matches();
    }

    /** Values in a comparable form: ids for objects, the current text for multi-language values, "1"/"0" for booleans, BigDecimal for numbers. */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value instanceof Character ? value.toString() : value;
    }

    private static boolean isEmpty(Object value) {
        Object plain = plain(value);
        return plain == null || plain instanceof BigDecimal && ((BigDecimal) plain).signum() == 0 || plain.toString().trim().isEmpty();
    }

    private static boolean same(Object left, Object right) {
        Object a = plain(left);
        Object b = plain(right);
        return a == null || b == null ? a == b : compare(a, b) == 0;
    }

    private static int compare(Object left, Object right) {
        Object a = plain(left);
        Object b = plain(right);
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            try {
                return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = (x, y) -> {
                Object a = pathValues(x, words[0]).get(0);
                Object b = pathValues(y, words[0]).get(0);
                return a == null || b == null ? (a == null ? (b == null ? 0 : -1) : 1) : compare(a, b);
            };
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                one = one.reversed();
            }
            result = result == null ? one : result.thenComparing(one);
        }
        return result;
    }
}
