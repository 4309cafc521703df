/*
 * Holds the dimension node of one extension-model field; ExtendsModel builds one per dimfieldentry
 * row, carrying only the dimension id.
 */
package kd.fi.bcm.business.extdata.model;

import kd.fi.bcm.common.cache.IDNumberTreeNode;

/**
 * A dimension field of an extension model.
 */
public class DimFieldEntry {

    private final IDNumberTreeNode dimension;

    public DimFieldEntry(IDNumberTreeNode dimension) {
        this.dimension = dimension;
    }

    public IDNumberTreeNode getDimension() {
        return dimension;
    }
}
