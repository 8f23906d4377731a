/* Stand-in for the host platform's class: the rows of a query, read into memory; hasNext/next and
 * for-each share one cursor. */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;
    private final Iterator<Row> cursor;

    public DataSet(List<Row> rows) {
        this.rows = rows;
        this.cursor = rows.iterator();
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public boolean hasNext() {
        return cursor.hasNext();
    }

    public Row next() {
        return cursor.next();
    }

    @Override
    public Iterator<Row> iterator() {
        return cursor;
    }

    @Override
    public void close() {
    }
}
