// Replacement of the EB budget service DataSetService: answers from the platform store. Not the EB
// application's code.
package ebservice;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DataSetService {

    /**
     * The model's datasets: id, number, name.
     */
    public static List<Map<String, Object>> query(Map<String, Object> params) {
        long modelId = EbData.model(params.get("modelNumber")).getLong("id");
        return QueryServiceHelper.query("epm_dataset", "id,number,name", new QFilter("model", "=", modelId).toArray(), "number")
                .stream().map(row -> {
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("id", row.getLong("id"));
                    answer.put("number", row.getString("number"));
                    answer.put("name", row.getString("name"));
                    return answer;
                }).collect(Collectors.toList());
    }
}
