// Replacement of the EB budget service DimensionService: answers from the platform store. Not the
// EB application's code.
package ebservice;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DimensionService {

    /**
     * The dataset's dimensions: id, number, name, shortNumber.
     */
    public static List<Map<String, Object>> query(Map<String, Object> params) {
        return EbData.dimensions(EbData.dataset(params)).stream().map(row -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("id", row.getLong("id"));
            answer.put("number", row.getString("number"));
            answer.put("name", row.getString("name"));
            answer.put("shortNumber", row.getString("shortnumber"));
            return answer;
        }).collect(Collectors.toList());
    }
}
