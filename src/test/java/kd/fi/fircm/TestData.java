package kd.fi.fircm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Rows that a test puts into the stand-in databases and entity store, and reads back.
 */
public final class TestData {

    private TestData() {
    }

    /**
     * Empties the table, then inserts the rows, each with a value per column named.
     */
    public static void fill(String route, String table, String columns, Object[]... rows) {
        DB.execute(DBRoute.of(route), "delete from " + table);
        String marks = columns.replaceAll("[^,]+", "?");
        for (Object[] row : rows) {
            DB.execute(DBRoute.of(route), "insert into " + table + " (" + columns + ") values (" + marks + ")", row);
        }
    }

    public static Object[] row(Object... values) {
        return values;
    }

    /**
     * Entity rows from a JSON array of objects.
     */
    public static List<Map<String, Object>> rows(String json) {
        return JSON.parseObject(json, new TypeReference<List<Map<String, Object>>>() {
        });
    }

    /**
     * The values of one column of a query, as text, in the order of its rows.
     */
    public static List<String> column(String route, String sql, String column) {
        List<String> values = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet("test", DBRoute.of(route), sql)) {
            for (Row row : dataSet) {
                values.add(row.getString(column));
            }
        }
        return values;
    }
}
