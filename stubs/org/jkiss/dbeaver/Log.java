// Stand-in for the DBeaver host's logger, over java.util.logging (debug is FINE).
package org.jkiss.dbeaver;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    private Log(Logger logger) {
        this.logger = logger;
    }

    public static Log getLog(Class<?> type) {
        return new Log(Logger.getLogger(type.getName()));
    }

    public void debug(Object message) {
        debug(message, null);
    }

    public void debug(Object message, Throwable error) {
        logger.logp(Level.FINE, logger.getName(), null, String.valueOf(message), error);
    }

    public void warn(Object message) {
        warn(message, null);
    }

    public void warn(Object message, Throwable error) {
        logger.logp(Level.WARNING, logger.getName(), null, String.valueOf(message), error);
    }

    public void error(Object message) {
        error(message, null);
    }

    public void error(Object message, Throwable error) {
        logger.logp(Level.SEVERE, logger.getName(), null, String.valueOf(message), error);
    }
}
