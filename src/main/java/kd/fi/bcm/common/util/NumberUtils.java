/*
 * Tests whether trimmed text parses as a BigDecimal, so " 1.5e3 " gives true, while null or "abc"
 * gives false.
 */
package kd.fi.bcm.common.util;

import java.math.BigDecimal;

public class NumberUtils {

    public static boolean isNumber(String text) {
        if (text == null) {
            return false;
        }
        try {
            new BigDecimal(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
