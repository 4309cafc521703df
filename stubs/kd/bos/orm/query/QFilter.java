// Stand-in for the platform's QFilter, matched against the JSON store's rows. Not the platform's code.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(Map<String, Object> row) {
        Object actual = DynamicObject.scalar(row, property);
        boolean match;
        switch (cp.trim().toLowerCase()) {
            case "=":
                match = same(actual, value);
                break;
            case "!=":
                match = !same(actual, value);
                break;
            case "in":
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                match = values.stream().anyMatch(v -> same(actual, v));
                break;
            default:
                // Only the compare operators =, != and in are matched here, and any other operator
                // throws. The platform's QFilter also accepts operators such as > and like.
                throw new UnsupportedOperationException("Unsupported compare: " + cp);
        }
        return match && ands.stream().allMatch(filter -> filter.test(row));
    }

    /**
     * Numbers compare by value whatever their Java type; anything else compares as text.
     */
    public static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        if (a == null || b == null) {
            return Objects.equals(a, b);
        }
        return a.toString().equals(b.toString());
    }
}
