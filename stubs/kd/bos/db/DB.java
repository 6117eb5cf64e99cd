/* Stands in for the host platform's DB. */
package kd.bos.db;

import java.sql.*;
import java.util.*;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TXHandle;

public class DB {

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:base;DB_CLOSE_DELAY=-1"));
    }

    /**
     * This stub ignores algoKey and route and runs every statement on the single connection from
     * connect, unlike the platform's DB, which picks the database by route.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return run(sql, statement -> {
            List<Row> rows = new ArrayList<>();
            ResultSet rs = statement.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        });
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        executeBatch(route, sql, Collections.singletonList(params));
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params) {
        run(sql, statement -> {
            for (Object[] row : params) {
                for (int i = 0; i < row.length; i++) {
                    statement.setObject(i + 1, row[i]);
                }
                statement.addBatch();
            }
            return statement.executeBatch();
        });
    }

    private interface Work<T> {
        T apply(PreparedStatement statement) throws SQLException;
    }

    private static <T> T run(String sql, Work<T> work) {
        Connection tx = TXHandle.current();
        try (Connection own = tx == null ? connect() : null;
             PreparedStatement statement = (tx == null ? own : tx).prepareStatement(sql)) {
            return work.apply(statement);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
