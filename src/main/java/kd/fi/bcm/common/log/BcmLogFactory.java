/*
 * Builds a WatchLogger over the platform log for a class, switched on or off by watch.
 */
package kd.fi.bcm.common.log;

import kd.bos.logging.LogFactory;

public class BcmLogFactory {

    public static WatchLogger getWatchLogInstance(boolean watch, Class<?> type) {
        return new WatchLogger(LogFactory.getLog(type), watch);
    }
}
