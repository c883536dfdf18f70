/*
 * Part of the platform stand-in (no platform class): the one store. An in-memory H2 database
 * reached by JDBC, one connection per thread; on first use it makes the tables of every entity of
 * the metadata files (main table, "_l" table of multi-language fields, entry tables). It also
 * hands out ids and rewrites the platform-SQL forms H2 lacks ("select top n[,m]").
 */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;

/**
 * Every statement goes through prepare, which rewrites top forms (select top 10,20 a from t
 * becomes select a from t limit 10 offset 20), applies the calling thread's timeout when one is
 * set, and binds parameters, turning a java.util.Date into a Timestamp. Failures surface as
 * IllegalStateException carrying the SQL text, while query rethrows RuntimeException as is. Tables
 * are made once, under a volatile ready flag checked again inside a synchronized method. Columns
 * are added with IF NOT EXISTS, so types sharing a table merge their columns. reset drops
 * everything and clears the flag, so the next connection() builds the tables again.
 */
public final class Store {

    private static final String URL = "jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1";

    private static final Pattern TOP = Pattern.compile("(?is)^(\\s*select\\s+)top\\s+(\\d+)\\s*(?:,\\s*(\\d+))?\\s+(.*?)[\\s;]*$");

    private static final AtomicLong IDS = new AtomicLong(100_000L);

    private static final ThreadLocal<Connection> CONNECTIONS = new ThreadLocal<>();

    private static final ThreadLocal<Integer> TIMEOUT = new ThreadLocal<>();

    private static volatile boolean ready;

    private Store() {
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    public static Connection connection() {
        try {
            Connection connection = CONNECTIONS.get();
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(URL, "sa", "");
                CONNECTIONS.set(connection);
            }
            if (!ready) {
                createTables(connection);
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empties the store: drops every table, to be made again on next use. */
    public static synchronized void reset() {
        execute("DROP ALL OBJECTS");
        ready = false;
    }

    public static void setTimeout(Integer seconds) {
        TIMEOUT.set(seconds);
    }

    public static String rewrite(String sql) {
        Matcher top = TOP.matcher(sql);
        if (!top.matches()) {
            return sql;
        }
        return top.group(1) + top.group(4) + " limit " + top.group(2) + (top.group(3) == null ? "" : " offset " + top.group(3));
    }

    public static <T> T query(String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    public static int execute(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.execute();
            return statement.getUpdateCount();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    public static int[] executeBatch(String sql, List<Object[]> paramsList) {
        try (PreparedStatement statement = prepare(sql, null)) {
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(rewrite(sql));
        if (TIMEOUT.get() != null) {
            statement.setQueryTimeout(TIMEOUT.get());
        }
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object param = params[i];
            statement.setObject(i + 1, param instanceof Date && !(param instanceof java.sql.Timestamp)
                    ? new java.sql.Timestamp(((Date) param).getTime()) : param);
        }
    }

    private static synchronized void createTables(Connection connection) throws SQLException {
        if (ready) {
            return;
        }
        try (Statement statement = connection.createStatement()) {
            for (MainEntityType type : EntityMetadataCache.getAll().values()) {
                createTable(statement, type, null, null);
            }
        }
        ready = true;
    }

    private static void createTable(Statement statement, DynamicObjectType type, String parentColumn, String parentType) throws SQLException {
        String table = type.getAlias();
        String pk = type.getPrimaryKey().getAlias();
        String pkType = sqlType(type.getPrimaryKey());
        statement.execute("CREATE TABLE IF NOT EXISTS " + table + " (" + pk + " " + pkType + ")");
        List<String> localeColumns = new ArrayList<>();
        if (parentColumn != null) {
            addColumn(statement, table, parentColumn, parentType);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                createTable(statement, ((EntryProp) property).getItemType(), ((EntryProp) property).getParentColumn(), pkType);
            } else if (!property.isDbIgnore()) {
                addColumn(statement, table, property.getAlias(), sqlType(property));
                if (property instanceof MuliLangTextProp) {
                    localeColumns.add(property.getAlias());
                }
            }
        }
        if (!localeColumns.isEmpty()) {
            statement.execute("CREATE TABLE IF NOT EXISTS " + table + "_l (fpkid VARCHAR(36), " + pk + " " + pkType + ", flocaleid VARCHAR(10))");
            for (String column : localeColumns) {
                addColumn(statement, table + "_l", column, "VARCHAR");
            }
        }
    }

    private static void addColumn(Statement statement, String table, String column, String sqlType) throws SQLException {
        statement.execute("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + column + " " + sqlType);
    }

    private static String sqlType(IDataEntityProperty property) {
        if (property instanceof BasedataProp) {
            return Orm.hasStringKey((BasedataProp) property) ? "VARCHAR(64)" : "BIGINT";
        }
        Class<?> type = property.getPropertyType();
        if (type == long.class) {
            return "BIGINT";
        }
        if (type == int.class) {
            return "INT";
        }
        if (type == boolean.class) {
            return "CHAR(1)";
        }
        if (type == java.math.BigDecimal.class) {
            return "DECIMAL(38,10)";
        }
        return type == Date.class ? "TIMESTAMP" : "VARCHAR";
    }
}
