/*
 * Queries bcm_model, bcm_dimension and the member entities directly on each call, keeping nothing
 * between calls. Model numbers are resolved to ids first; both dimension maps come from
 * getDimDyoByModelId and keep its dseq order, and a member lookup chains model id, dimension id
 * and the member entity that DatasetServiceHelper picks.
 */
package kd.fi.bcm.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.dimension.helper.QueryDimensionServiceHelper;
import kd.fi.bcm.business.disclosure.DatasetServiceHelper;

/**
 * Reads models, dimensions and members of the dimensional (bcm) models.
 */
public class MemberReader {

    /**
     * Shared by both dimension queries, so rows from either carry the same fields.
     */
    private static final String DIMENSION_FIELDS = "id,number,name,shortnumber,dseq";

    public static String findModelNumberById(Long modelId) {
        return readModel(modelId, "number");
    }

    public static String findModelSNumberById(Long modelId) {
        return readModel(modelId, "shownumber");
    }

    /**
     * Null for an unknown number; callers pass the result straight into a model filter.
     */
    private static Long findModelIdByNumber(String modelNumber) {
        DynamicObject model = QueryServiceHelper.queryOne("bcm_model", "id", new QFilter("number", "=", modelNumber).toArray());
        return model == null ? null : model.getLong("id");
    }

    /**
     * Reads only the requested field; null when no model has the id.
     */
    private static String readModel(Long modelId, String field) {
        DynamicObject model = QueryServiceHelper.queryOne("bcm_model", field, new QFilter("id", "=", modelId).toArray());
        return model == null ? null : model.getString(field);
    }

    /**
     * Map order follows the dseq order from getDimDyoByModelId.
     */
    public static Map<String, String> getDimensionNumber2nameMap(String modelNumber) {
        Map<String, String> result = new LinkedHashMap<>(16);
        getDimDyoByModelId(findModelIdByNumber(modelNumber)).values()
                .forEach(dim -> result.put(dim.getString("number"), dim.getString("name")));
        return result;
    }

    /**
     * Two dimensions sharing a short number leave the later one's number, since each put
     * overwrites the earlier one.
     */
    public static Map<String, String> getDimensionShortNumber2NumberMap(String modelNumber) {
        Map<String, String> result = new LinkedHashMap<>(16);
        getDimDyoByModelId(findModelIdByNumber(modelNumber)).values()
                .forEach(dim -> result.put(dim.getString("shortnumber"), dim.getString("number")));
        return result;
    }

    /**
     * The model's dimensions by number, in dseq order.
     */
    public static Map<String, DynamicObject> getDimDyoByModelId(Long modelId) {
        Map<String, DynamicObject> result = new LinkedHashMap<>(16);
        // A repeated number keeps the later row, while its map position stays where the first put
        // placed it.
        QueryServiceHelper.query("bcm_dimension", DIMENSION_FIELDS, new QFilter("model", "=", modelId).toArray(), "dseq")
                .forEach(dim -> result.put(dim.getString("number"), dim));
        return result;
    }

    /**
     * Always searches bcm_dimension; null when the model has no dimension with that number.
     */
    public static Long getDimensionIdByNum(Long modelId, String dimNumber) {
        DynamicObject dim = QueryDimensionServiceHelper.getDMDimByNumber(dimNumber, modelId, "bcm_dimension");
        return dim == null ? null : dim.getLong("id");
    }

    /**
     * Uses the same field list as getDimDyoByModelId; null when no row has the id.
     */
    public static DynamicObject getDimensionDynById(Long dimId) {
        return QueryServiceHelper.queryOne("bcm_dimension", DIMENSION_FIELDS, new QFilter("id", "=", dimId).toArray());
    }

    /**
     * A member that the model's dimension does not hold gives IDNumberTreeNode.NOT_FOUND.
     */
    public static IDNumberTreeNode findMemberByNumber(String modelNumber, String dimNumber, String memberNumber) {
        Long modelId = findModelIdByNumber(modelNumber);
        QFilter filter = new QFilter("model", "=", modelId)
                .and(new QFilter("dimension", "=", getDimensionIdByNum(modelId, dimNumber)))
                .and(new QFilter("number", "=", memberNumber));
        // The member entity comes from the dimension number, e.g. Account gives
        // bcm_accountmembertree; model, dimension and number must all match.
        DynamicObject member = QueryServiceHelper.queryOne(DatasetServiceHelper.getDimMembEntityNumByDimNum(dimNumber, true), "id", filter.toArray());
        return member == null ? IDNumberTreeNode.NOT_FOUND : new IDNumberTreeNode(member.getLong("id"));
    }
}
