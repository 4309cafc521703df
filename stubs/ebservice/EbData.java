// Replacement of the EB budget application's data access, for the services in this package: reads
// the EB models, datasets, dimensions and members from the platform store. Not the EB application's code.
package ebservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.disclosure.DatasetServiceHelper;

final class EbData {

    private EbData() {
    }

    static DynamicObject model(Object modelNumber) {
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "id,number", new QFilter("number", "=", modelNumber).toArray());
        if (model == null) {
            throw new IllegalArgumentException("No EB model " + modelNumber);
        }
        return model;
    }

    static DynamicObject dataset(Map<String, Object> params) {
        DynamicObject dataset = QueryServiceHelper.queryOne("epm_dataset", "id,number,name,model,dimensions",
                new QFilter("model", "=", model(params.get("modelNumber")).getLong("id"))
                        .and(new QFilter("number", "=", params.get("datasetNumber"))).toArray());
        if (dataset == null) {
            throw new IllegalArgumentException("No EB dataset " + params.get("datasetNumber"));
        }
        return dataset;
    }

    /**
     * The epm_dimension rows of the dataset, in the order its dimensions field lists them.
     */
    static List<DynamicObject> dimensions(DynamicObject dataset) {
        List<DynamicObject> result = new ArrayList<>();
        for (String number : dataset.getString("dimensions").split(",")) {
            DynamicObject dimension = QueryServiceHelper.queryOne("epm_dimension", "id,number,name,shortnumber",
                    new QFilter("model", "=", dataset.getLong("model")).and(new QFilter("number", "=", number.trim())).toArray());
            if (dimension != null) {
                result.add(dimension);
            }
        }
        return result;
    }

    /**
     * The dimension's members; with a member number, those of its range: 10 the member itself, 20
     * its children. Each answers number, name and dimNumber.
     */
    static List<Map<String, Object>> members(DynamicObject dataset, DynamicObject dimension, String memberNumber, int range, String dimNumber) {
        String entity = DatasetServiceHelper.getDimMembEntityNumByDimNum(dimension.getString("number"), false);
        QFilter filter = new QFilter("model", "=", dataset.getLong("model")).and(new QFilter("dimension", "=", dimension.getLong("id")));
        QFilter inRange = null;
        if (memberNumber != null) {
            DynamicObject member = QueryServiceHelper.queryOne(entity, "id", new QFilter[]{filter, new QFilter("number", "=", memberNumber)});
            if (member == null) {
                return Collections.emptyList();
            }
            if (range != 10 && range != 20) {
                throw new IllegalArgumentException("Unknown range " + range);
            }
            inRange = new QFilter(range == 10 ? "id" : "parent", "=", member.getLong("id"));
        }
        return QueryServiceHelper.query(entity, "number,name", new QFilter[]{filter, inRange}, "number").stream().map(row -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("number", row.getString("number"));
            answer.put("name", row.getString("name"));
            answer.put("dimNumber", dimNumber);
            return answer;
        }).collect(Collectors.toList());
    }
}
