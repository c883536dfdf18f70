/*
 * Stand-in of the HR layer's SQL helper: runs the SQL with its parameters on the stand-in store.
 */
package kd.hr.hbp.common.util;

import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import standin.Store;

public class HRDBUtil {

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Store.query(sql, params, handler);
    }
}
