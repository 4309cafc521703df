// Stand-in for the platform's LogFactory: writes through java.util.logging. Not the platform's code.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return logger::info;
    }
}
