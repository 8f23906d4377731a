/* Stand-in for the host platform's class: a condition on one property of an entity row, with cp
 * "=", "!=" or "in" (a collection); values are compared by their text, so 100 and "100" match. */
package kd.bos.orm.query;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        String actual = String.valueOf(row.get(property));
        switch (cp) {
            case "=":
                return actual.equals(String.valueOf(value));
            case "!=":
                return !actual.equals(String.valueOf(value));
            case "in":
                return ((Collection<?>) value).stream().map(String::valueOf).anyMatch(actual::equals);
            default:
                throw new IllegalArgumentException("Unsupported compare type: " + cp);
        }
    }
}
