// Stand-in for the platform's StringUtils. Not the platform's code.
package kd.bos.util;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
