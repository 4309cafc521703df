package kd.fi.bcm.common.log;

import kd.bos.logging.Log;

/**
 * Writes through the platform log while watching is on.
 */
public class WatchLogger {

    private final Log log;
    private final boolean watch;

    WatchLogger(Log log, boolean watch) {
        this.log = log;
        this.watch = watch;
    }

    public void info(String message) {
        if (watch) {
            log.info(message);
        }
    }
}
