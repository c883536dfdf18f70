/*
 * Stand-in of the platform's transaction handle: the outermost handle commits on close, or rolls
 * back if any handle of the transaction was marked.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import standin.Store;

public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<Boolean> ROLLBACK = new ThreadLocal<>();

    private final Connection connection = Store.connection();

    private final boolean owner;

    TXHandle() {
        try {
            owner = connection.getAutoCommit();
            if (owner) {
                connection.setAutoCommit(false);
                ROLLBACK.set(false);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void markRollback() {
        ROLLBACK.set(true);
    }

    @Override
    public void close() {
        if (!owner) {
            return;
        }
        try {
            if (ROLLBACK.get()) {
                connection.rollback();
            } else {
                connection.commit();
            }
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
