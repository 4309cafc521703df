package kd.fi.bcm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Collects QFilter conditions in the order of add calls, returning the builder so calls chain;
 * toArray builds a new array each time, leaving the list open for more adds.
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder() {
    }

    public QFBuilder(String property, String compare, Object value) {
        add(property, compare, value);
    }

    public QFBuilder add(String property, String compare, Object value) {
        filters.add(new QFilter(property, compare, value));
        return this;
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }
}
