package kd.fi.bcm.business.extdata.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.common.cache.IDNumberTreeNode;

/**
 * An extension model (bcm_extendsmodel) with its dimension fields (the dimfieldentry rows).
 */
public class ExtendsModel {

    private final List<DimFieldEntry> dimFieldEntry = new ArrayList<>();

    /**
     * An id that no extension model has gives one without dimension fields.
     */
    public ExtendsModel getExtendsModel(Long id) {
        ExtendsModel model = new ExtendsModel();
        DynamicObject row = BusinessDataServiceHelper.loadSingle(id, "bcm_extendsmodel");
        Object entries = row == null ? null : row.get("dimfieldentry");
        if (entries instanceof DynamicObjectCollection) {
            for (DynamicObject entry : (DynamicObjectCollection) entries) {
                model.dimFieldEntry.add(new DimFieldEntry(new IDNumberTreeNode(entry.getLong("dimension"))));
            }
        }
        return model;
    }

    public List<DimFieldEntry> getDimFieldEntry() {
        return dimFieldEntry;
    }
}
