// Stand-in for the platform's DispatchServiceHelper: hands the EB budget service calls on to the
// replacement in the package ebservice. Not the platform's code.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... params) {
        if (!"epm".equals(cloud) || !"eb".equals(app)) {
            throw new KDBizException("No service " + cloud + "/" + app + " here.");
        }
        try {
            return Class.forName("ebservice." + service).getMethod(method, Map.class).invoke(null, params);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().toString());
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("No service method " + service + "." + method + ".");
        }
    }
}
