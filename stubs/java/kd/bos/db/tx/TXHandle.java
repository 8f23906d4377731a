/* Stand-in for the host platform's class: a transaction of the current thread, one connection per
 * route; close commits, or rolls back after markRollback(). */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private final TXHandle outer = CURRENT.get();
    private final Map<String, Connection> connections = new HashMap<>();
    private boolean rollback;

    TXHandle() {
        CURRENT.set(this);
    }

    /** The open handle of this thread, or null. */
    public static TXHandle current() {
        return CURRENT.get();
    }

    public Connection connection(String routeKey) throws SQLException {
        Connection connection = connections.get(routeKey);
        if (connection == null) {
            connection = DB.connect(routeKey);
            connection.setAutoCommit(false);
            connections.put(routeKey, connection);
        }
        return connection;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        CURRENT.set(outer);
        try {
            for (Connection connection : connections.values()) {
                if (rollback) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
