// Replacement of the EB budget service ShrekService, the cube query: answers from the store's
// epm_celldata rows. Not the EB application's code.
package ebservice;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ShrekService {

    /**
     * The dataset's dimension numbers as a String[], then each cell whose members are among those
     * asked in data as an Object[]: its amount, then its member of each dimension.
     */
    @SuppressWarnings("unchecked")
    public static LinkedList<Object> queryData(Map<String, Object> params) {
        DynamicObject dataset = EbData.dataset(params);
        List<String> dimensions = EbData.dimensions(dataset).stream().map(dim -> dim.getString("number")).collect(Collectors.toList());
        QFilter filter = new QFilter("dataset", "=", dataset.getLong("id"));
        ((Map<String, List<String>>) params.get("data")).forEach((dimension, members) -> filter.and(new QFilter(dimension, "in", members)));
        LinkedList<Object> result = new LinkedList<>();
        result.add(dimensions.toArray(new String[0]));
        for (DynamicObject cell : QueryServiceHelper.query("epm_celldata", "FMONEY," + String.join(",", dimensions), filter.toArray())) {
            Object[] row = new Object[dimensions.size() + 1];
            row[0] = cell.get("FMONEY");
            for (int i = 0; i < dimensions.size(); i++) {
                row[i + 1] = cell.getString(dimensions.get(i));
            }
            result.add(row);
        }
        return result;
    }
}
