// Stand-in for the platform's ResManager: no translations are available, so it gives the text.
// Not the platform's code.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String system, Object... params) {
        return text;
    }
}
