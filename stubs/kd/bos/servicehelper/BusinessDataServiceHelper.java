// Stand-in for the platform's BusinessDataServiceHelper over the JSON store: loads whole rows.
// Not the platform's code.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object id, String entity) {
        return loadSingle(entity, "id", new QFilter("id", "=", id).toArray());
    }

    /**
     * The fields argument is ignored here and the whole stored row is loaded. The platform loads
     * only the named properties.
     */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        return QueryServiceHelper.rows(entity, filters).findFirst().map(DynamicObject::new).orElse(null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        QueryServiceHelper.rows(entity, filters).forEach(row -> result.put(row.get("id"), new DynamicObject(row)));
        return result;
    }
}
