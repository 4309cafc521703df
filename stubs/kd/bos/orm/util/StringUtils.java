// Stand-in for the platform's StringUtils. Not the platform's code.
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
