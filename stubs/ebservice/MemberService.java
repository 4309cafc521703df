// Replacement of the EB budget service MemberService: answers from the platform store. Not the EB
// application's code.
package ebservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class MemberService {

    /**
     * The members of the dataset's dimension dimNumber, or, with memberNumber, those of its range.
     */
    public static List<Map<String, Object>> queryByDataset(Map<String, Object> params) {
        DynamicObject dataset = EbData.dataset(params);
        Object dimNumber = params.get("dimNumber");
        for (DynamicObject dimension : EbData.dimensions(dataset)) {
            if (dimension.getString("number").equals(dimNumber)) {
                return EbData.members(dataset, dimension, (String) params.get("memberNumber"), range(params.get("range")), (String) dimNumber);
            }
        }
        throw new IllegalArgumentException("No dimension " + dimNumber + " in the dataset");
    }

    /**
     * {message, result}: one list for each asked member, in the asked order, empty when the dataset
     * has no such member. With isShortNumber "1" dimensions are named by short number.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> batchQueryByDataset(Map<String, Object> params) {
        DynamicObject dataset = EbData.dataset(params);
        String key = "1".equals(params.get("isShortNumber")) ? "shortnumber" : "number";
        Map<String, DynamicObject> dimensions = new HashMap<>();
        EbData.dimensions(dataset).forEach(dimension -> dimensions.put(dimension.getString(key), dimension));
        List<List<Map<String, Object>>> result = new ArrayList<>();
        String message = null;
        for (Map<String, String> asked : (List<Map<String, String>>) params.get("members")) {
            DynamicObject dimension = dimensions.get(asked.get("dimNumber"));
            if (dimension == null) {
                message = "No dimension " + asked.get("dimNumber") + " in the dataset";
                result.add(Collections.emptyList());
            } else {
                result.add(EbData.members(dataset, dimension, asked.get("memberNumber"), range(asked.get("range")), asked.get("dimNumber")));
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("message", message);
        answer.put("result", result);
        return answer;
    }

    private static int range(Object range) {
        return range == null ? 10 : Integer.parseInt(range.toString());
    }
}
