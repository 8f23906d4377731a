/* Stand-in for the host platform's class: one row of a DataSet, read by column name in any case. */
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    /** @param values the row, keyed by lower-case column name */
    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String column) {
        return values.get(column.toLowerCase());
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    public Long getLong(String column) {
        Object value = get(column);
        return value == null ? null : ((Number) value).longValue();
    }
}
