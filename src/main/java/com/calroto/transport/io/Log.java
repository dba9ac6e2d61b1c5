/*
 * Routes every static logging call through one replaceable Logger, which starts as a StdoutLogger
 * built with loggable false. Callers such as UrlUtils ask isLoggable before logging. setLogger
 * swaps the backend for every later call in the process. StdoutLogger prints each message to
 * standard output whatever its loggable flag says.
 */
package com.calroto.transport.io;

/**
 * Log Wraps logging implementations
 */
public class Log {
    /**
     * Shared by every static method. With this default, isLoggable answers false for every
     * priority, so guarded log calls are skipped until setLogger installs another backend.
     */
    private static Logger logger = new StdoutLogger(false);

    public static void setLogger(Logger logger) {
        Log.logger = logger;
    }

    public static void logVerbose(String message) {
        logger.logVerbose(message);
    }

    public static void logVerbose(String message, Throwable error) {
        logger.logVerbose(message, error);
    }

    public static boolean isLoggable(int priority) {
        return logger.isLoggable(priority);
    }

    public static void logError(String message) {
        logger.logError(message);
    }

    public static void logError(String message, Throwable error) {
        logger.logError(message, error);
    }

    public static void logDebug(String message) {
        logger.logDebug(message);
    }

    public interface Logger {
        void logVerbose(String message);

        void logVerbose(String message, Throwable error);

        boolean isLoggable(int priority);

        void logError(String message);

        void logError(String message, Throwable error);

        void logDebug(String message);
    }

    public static class StdoutLogger implements Logger {
        /**
         * Only reported by isLoggable; the print methods ignore it and always write.
         */
        private boolean loggable;

        public StdoutLogger(boolean loggable) {
            this.loggable = loggable;
        }

        @Override
        public void logVerbose(String message) {
            System.out.println(message);
        }

        @Override
        public void logVerbose(String message, Throwable error) {
            System.out.println(message);
            error.printStackTrace();
        }

        @Override
        public boolean isLoggable(int priority) {
            return loggable;
        }

        @Override
        public void logError(String message) {
            System.out.println(message);
        }

        @Override
        public void logError(String message, Throwable error) {
            System.out.println(message);
            error.printStackTrace();
        }

        @Override
        public void logDebug(String message) {
            System.out.println(message);
        }
    }
}
