/*
 * Stand-in of the HR layer's SQL helper: runs the SQL with its parameters on the stand-in store;
 * queryDataSet reads the result into an in-memory DataSet whose columns are the result's labels
 * in lower case (the store folds unquoted names to upper case).
 */
package kd.hr.hbp.common.util;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import standin.Store;

public class HRDBUtil {

    /**
     * The route argument is ignored: every query runs on Store, whereas the platform runs the SQL
     * on the database that the DBRoute names.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Store.query(sql, params, handler);
    }

    /**
     * Both algoKey and route are ignored here, and the SQL always runs on Store, whereas the
     * platform runs it on the database that the route names.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Store.query(sql, params, rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            Field[] fields = new Field[meta.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new Field(meta.getColumnLabel(i + 1).toLowerCase(), dataType(meta.getColumnType(i + 1)));
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return new DataSet(new RowMeta(fields), rows);
        });
    }

    private static DataType dataType(int sqlType) {
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.CLOB:
                return DataType.StringType;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return DataType.IntegerType;
            case Types.BIGINT:
                return DataType.LongType;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return DataType.BigDecimalType;
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return DataType.DoubleType;
            case Types.BOOLEAN:
                return DataType.BooleanType;
            case Types.DATE:
                return DataType.DateType;
            case Types.TIMESTAMP:
                return DataType.TimestampType;
            default:
                return DataType.AnyType;
        }
    }
}
