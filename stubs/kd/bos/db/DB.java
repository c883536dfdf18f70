/*
 * Stand-in of the platform's SQL access: runs the SQL as written (bar the paging form that the
 * store rewrites) on the stand-in's H2 store, whatever the route.
 */
package kd.bos.db;

import java.util.List;

import kd.bos.xdb.QueryTimeout;
import standin.Store;

public class DB {

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return Store.query(sql, null, handler);
    }

    public static boolean execute(DBRoute route, String sql) {
        return Store.execute(sql) >= 0;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return Store.executeBatch(sql, params);
    }

    /** Limits every statement of this thread to the given seconds until the returned scope closes. */
    public static QueryTimeout timeout(int seconds) {
        return new QueryTimeout(seconds);
    }
}
