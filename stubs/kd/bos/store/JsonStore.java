// Stand-in for the platform's database: reads the entities from the JSON file that the system
// property kd.store names. Not the platform's code.
package kd.bos.store;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class JsonStore {

    public static final String SETTING = "kd.store";

    private static String loadedKey;
    private static JSONObject data = new JSONObject();

    private JsonStore() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, Object>> rows(String entity) {
        String path = System.getProperty(SETTING);
        if (path == null) {
            throw new IllegalStateException("The system property " + SETTING + " names no store file.");
        }
        File file = new File(path);
        String key = file.getAbsolutePath() + "@" + file.lastModified();
        if (!key.equals(loadedKey)) {
            try {
                data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the store file " + path, e);
            }
            loadedKey = key;
        }
        List<Object> rows = data.getJSONArray(entity);
        if (rows == null) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        rows.forEach(row -> result.add((Map<String, Object>) row));
        return result;
    }
}
