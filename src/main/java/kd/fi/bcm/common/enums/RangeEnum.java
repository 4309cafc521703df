package kd.fi.bcm.common.enums;

/**
 * Member ranges: the code follows a member number after a dot, e.g. "4010101.10".
 */
public enum RangeEnum {

    VALUE_10("10", 10),
    VALUE_20("20", 20);

    private final String code;
    private final int value;

    RangeEnum(String code, int value) {
        this.code = code;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RangeEnum getRangeByNumber(String code) {
        for (RangeEnum range : values()) {
            if (range.code.equals(code)) {
                return range;
            }
        }
        return null;
    }
}
