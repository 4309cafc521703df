// Stand-in for the platform's QueryServiceHelper over the JSON store. Result rows hold the
// selected fields only, under their dotted names. Not the platform's code.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.store.JsonStore;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = rows(entity, filters).collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> row : rows) {
            Map<String, Object> selected = new LinkedHashMap<>();
            // Each comma-separated entry is read as one plain property path, so text such as "name
            // as alias" becomes a key of its own rather than being split into a field and an alias
            // as the platform does.
            for (String field : fields.split(",")) {
                selected.put(field.trim(), DynamicObject.scalar(row, field.trim()));
            }
            result.add(new DynamicObject(selected));
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return rows(entity, filters).findAny().isPresent();
    }

    static Stream<Map<String, Object>> rows(String entity, QFilter[] filters) {
        return JsonStore.rows(entity).stream().filter(row -> filters == null
                || Stream.of(filters).allMatch(filter -> filter == null || filter.test(row)));
    }

    private static Comparator<Map<String, Object>> comparator(String orderBy) {
        Comparator<Map<String, Object>> result = (a, b) -> 0;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            Comparator<Map<String, Object>> one = Comparator.comparing(row -> DynamicObject.scalar(row, parts[0]),
                    Comparator.nullsFirst(QueryServiceHelper::compare));
            result = result.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? one.reversed() : one);
        }
        return result;
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }
}
