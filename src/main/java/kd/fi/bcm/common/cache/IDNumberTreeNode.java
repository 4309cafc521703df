package kd.fi.bcm.common.cache;

/**
 * A member or dimension found by number; one that is not found has id 0.
 */
public class IDNumberTreeNode {

    public static final IDNumberTreeNode NOT_FOUND = new IDNumberTreeNode(0L);

    private final Long id;

    public IDNumberTreeNode(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
