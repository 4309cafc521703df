/*
 * Treats null and zero as invalid; any other Long, negatives included, passes.
 */
package kd.fi.bcm.common.util;

public class LongUtil {

    public static boolean isvalidLong(Long value) {
        return value != null && value != 0L;
    }
}
