package z9.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gets loggers by names given in the source, which stay the same when class names are obfuscated.
 */
public final class UnobfuscatedLoggerFactory {
    private UnobfuscatedLoggerFactory() {
    }

    /** The logger named packageName.simpleName, for the class clazz. */
    public static Logger getLogger(Class<?> clazz, String packageName, String simpleName) {
        return LogManager.getLogger(packageName + "." + simpleName);
    }
}
