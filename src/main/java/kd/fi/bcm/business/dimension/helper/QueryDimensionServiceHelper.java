/*
 * Looks up one dimension row of a model by its number in a dimension entity chosen by the caller,
 * so bcm and EB callers share one query.
 */
package kd.fi.bcm.business.dimension.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryDimensionServiceHelper {

    /**
     * The model's dimension row in dimensionEntity (bcm_dimension or epm_dimension), or null.
     */
    public static DynamicObject getDMDimByNumber(String dimNumber, Long modelId, String dimensionEntity) {
        return QueryServiceHelper.queryOne(dimensionEntity, "id,number,name,shortnumber",
                new QFilter("model", "=", modelId).and(new QFilter("number", "=", dimNumber)).toArray());
    }
}
