package kd.fi.bcm.business.disclosure;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads the models that disclosure data sources point at.
 */
public class DMDataReader {

    /**
     * The bcm_model row, which holds CM, EB and RPT models alike; null when there is none.
     */
    public static DynamicObject getModel(Long modelId) {
        return BusinessDataServiceHelper.loadSingle(modelId, "bcm_model");
    }
}
