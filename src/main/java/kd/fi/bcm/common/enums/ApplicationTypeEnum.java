package kd.fi.bcm.common.enums;

/**
 * The applications a model belongs to; a model's reporttype holds the index.
 */
public enum ApplicationTypeEnum {

    CM(1),
    RPT(2),
    BGMD(3);

    public final int index;

    ApplicationTypeEnum(int index) {
        this.index = index;
    }
}
