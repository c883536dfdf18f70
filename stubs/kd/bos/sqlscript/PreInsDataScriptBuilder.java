/*
 * Stand-in of the platform's preset-data script builder: reads the given columns of the rows of a
 * table that match a condition and writes, per row, a DELETE by the row's key and an INSERT, so
 * the script can run again. The key is the primary key that the metadata gives the table (FPKID
 * for a "_l" table). Long texts stay inline, so the result holds "sql" only, never "xml".
 */
package kd.bos.sqlscript;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import standin.Store;

public class PreInsDataScriptBuilder {

    public Map<String, Object> genInsertSQLScript(DBRoute route, String table, String fields, String where, Object option,
            Object context) {
        List<String> columns = Arrays.stream(fields.split(",")).map(String::trim).filter(column -> !column.isEmpty())
                .collect(Collectors.toList());
        int key = columns.stream().map(String::toUpperCase).collect(Collectors.toList()).indexOf(keyColumn(table).toUpperCase());
        List<String> statements = Store.query("SELECT " + String.join(",", columns) + " FROM " + table + " WHERE " + where, null, rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            List<String> sqls = new ArrayList<>();
            while (rs.next()) {
                List<String> values = new ArrayList<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.add(literal(rs.getObject(i)));
                }
                if (key >= 0) {
                    sqls.add("DELETE FROM " + table + " WHERE " + columns.get(key) + " = " + values.get(key) + ";");
                }
                sqls.add("INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES (" + String.join(",", values) + ");");
            }
            return sqls;
        });
        return Collections.singletonMap("sql", String.join("\r\n", statements));
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        }
        if (value instanceof Date) {
            return "TIMESTAMP '" + new java.sql.Timestamp(((Date) value).getTime()) + "'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    private static String keyColumn(String table) {
        if (table.toLowerCase().endsWith("_l")) {
            return "FPKID";
        }
        Deque<DynamicObjectType> types = new ArrayDeque<>(EntityMetadataCache.getAll().values());
        while (!types.isEmpty()) {
            DynamicObjectType type = types.pop();
            if (type.getAlias().equalsIgnoreCase(table)) {
                return type.getPrimaryKey().getAlias();
            }
            type.getProperties().stream().filter(property -> property instanceof EntryProp)
                    .forEach(property -> types.push(((EntryProp) property).getItemType()));
        }
        throw new IllegalArgumentException("No metadata for table " + table);
    }
}
