// Stand-in for the platform's DynamicObject: one row of the JSON store. Not the platform's code.
package kd.bos.dataentity.entity;

import java.util.List;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> data;

    /**
     * Wraps the row map itself, uncopied; the platform's DynamicObject is built from a
     * DynamicObjectType, not a map.
     */
    public DynamicObject(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * A property path "a.b" walks nested references; a key holding the dotted name itself wins.
     */
    @SuppressWarnings("unchecked")
    public static Object walk(Map<String, Object> row, String path) {
        if (row.containsKey(path)) {
            return row.get(path);
        }
        Object current = row;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(part);
        }
        return current;
    }

    /**
     * A reference read as a scalar gives its id.
     */
    @SuppressWarnings("unchecked")
    public static Object scalar(Map<String, Object> row, String path) {
        Object value = walk(row, path);
        return value instanceof Map ? ((Map<String, Object>) value).get("id") : value;
    }

    @SuppressWarnings("unchecked")
    public Object get(String property) {
        Object value = walk(data, property);
        if (value instanceof Map) {
            return new DynamicObject((Map<String, Object>) value);
        }
        if (value instanceof List) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((List<Object>) value).forEach(row -> rows.add(new DynamicObject((Map<String, Object>) row)));
            return rows;
        }
        return value;
    }

    public String getString(String property) {
        Object value = scalar(data, property);
        return value == null ? null : value.toString();
    }

    public long getLong(String property) {
        Object value = scalar(data, property);
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String property) {
        return (int) getLong(property);
    }

    /**
     * Gives the same text in every language, unlike the platform's LocaleString, which keeps one
     * per language.
     */
    public LocaleString getLocaleString(String property) {
        Object value = scalar(data, property);
        return value == null ? null : new LocaleString(value.toString());
    }
}
