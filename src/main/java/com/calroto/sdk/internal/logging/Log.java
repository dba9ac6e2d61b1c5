/*
 * Writes the SDK's messages to Android's log. Warnings and errors go under the tag of the Logger
 * for the class that logs, while debug output and the loggable check use one shared tag.
 */
package com.calroto.sdk.internal.logging;

/**
 * The SDK's logging, written to Android's log: each class logs through its own Logger, tagged with
 * the class's name.
 */
public final class Log {
    private static final String TAG = "Calroto";

    private Log() {
    }

    public static final class Logger {
        final String tag;

        Logger(String tag) {
            this.tag = tag;
        }
    }

    public static Logger getLogger(Class<?> type) {
        // Uses the simple name, so Log.Logger is tagged "Logger", without its outer class.
        return new Logger(type.getSimpleName());
    }

    public static boolean isLoggable(int priority) {
        return android.util.Log.isLoggable(TAG, priority);
    }

    /**
     * False by default, since Android's default level for a tag is INFO, unless the shared tag's
     * level is lowered.
     */
    public static boolean isDebugEnabled() {
        return isLoggable(android.util.Log.DEBUG);
    }

    /**
     * Writes whether or not debug is enabled; it does not check isLoggable itself.
     */
    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void warn(Logger logger, String message) {
        android.util.Log.w(logger.tag, message);
    }

    public static void error(Logger logger, String message) {
        android.util.Log.e(logger.tag, message);
    }

    public static void error(Logger logger, String message, Throwable error) {
        android.util.Log.e(logger.tag, message, error);
    }
}
