/* Stand-in for the host platform's class: queries one in-memory entity store, which put() fills for
 * the host's part. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final Map<String, List<Map<String, Object>>> STORE = new ConcurrentHashMap<>();

    /**
     * Puts the rows of an entity into the store, in place of those it had.
     */
    public static void put(String entity, List<Map<String, Object>> rows) {
        STORE.put(entity, rows);
    }

    /**
     * The rows of the entity that match every filter, with all their fields. An entity that the
     * store does not hold throws.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        List<Map<String, Object>> rows = STORE.get(entity);
        if (rows == null) {
            throw new IllegalArgumentException("Entity not found: " + entity);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> values : rows) {
            DynamicObject row = new DynamicObject(values);
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                result.add(row);
            }
        }
        return result;
    }
}
