/* Stands in for the host platform's TXHandle. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<Connection> CURRENT = new ThreadLocal<>();

    private boolean rollback;

    TXHandle() {
        try {
            CURRENT.set(DB.connect());
            CURRENT.get().setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static Connection current() {
        return CURRENT.get();
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        try (Connection c = CURRENT.get()) {
            // Clears the thread's connection, unlike the platform, whose requires-new resumes any
            // outer transaction.
            CURRENT.remove();
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
