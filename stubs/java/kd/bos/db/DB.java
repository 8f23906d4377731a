/* Stand-in for the host platform's class: runs SQL over JDBC on the H2 database of a route. Route X
 * connects to the setting db.X.url, by default an in-memory H2 database named X that lives as long
 * as the JVM; when a route is first used, its tables are created from sql/X.sql on the classpath.
 * Inside a TX.requiresNew handle the statements of that thread run in its transaction; outside one,
 * each statement commits by itself. */
package kd.bos.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TXHandle;

public class DB {

    private static final Set<String> CREATED_ROUTES = new HashSet<>();

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, new SqlBuilder().append(sql));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sqlBuilder) {
        return run(route, sqlBuilder.sql.toString(), statement -> {
            bind(statement, sqlBuilder.params.toArray());
            List<Row> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                while (resultSet.next()) {
                    Map<String, Object> values = new HashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        values.put(meta.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                    }
                    rows.add(new Row(values));
                }
            }
            return new DataSet(rows);
        });
    }

    public static void execute(DBRoute route, String sql) {
        execute(route, sql, new Object[0]);
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        run(route, sql, statement -> {
            bind(statement, params);
            return statement.execute();
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return run(route, sql, statement -> {
            bind(statement, params);
            return statement.executeUpdate();
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(route, sql, statement -> {
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            return statement.executeBatch();
        });
    }

    /**
     * Opens a connection to the route's database, creating its tables on the route's first use.
     */
    public static synchronized Connection connect(String routeKey) throws SQLException {
        String url = System.getProperty("db." + routeKey + ".url", "jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1");
        Connection connection = DriverManager.getConnection(url);
        if (CREATED_ROUTES.add(routeKey)) {
            InputStream schema = DB.class.getResourceAsStream("/sql/" + routeKey + ".sql");
            try (Scanner scanner = new Scanner(schema, "UTF-8"); Statement statement = connection.createStatement()) {
                statement.execute(scanner.useDelimiter("\\A").next());
            }
        }
        return connection;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
    }

    private static <T> T run(DBRoute route, String sql, Work<T> work) {
        TXHandle handle = TXHandle.current();
        try {
            Connection connection = handle != null ? handle.connection(route.getRouteKey()) : connect(route.getRouteKey());
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                return work.apply(statement);
            } finally {
                if (handle == null) {
                    connection.close();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private interface Work<T> {
        T apply(PreparedStatement statement) throws SQLException;
    }
}
