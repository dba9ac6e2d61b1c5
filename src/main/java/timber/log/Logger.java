package timber.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Утилита для разработчика, для его журналов
 */
public final class Logger {
    public static void debug(String message, Object... args) {
        BROADCAST.debug(message, args);
    }

    public static void error(String message, Object... args) {
        BROADCAST.error(message, args);
    }
    private static final LogTree[] EMPTY_TREES = new LogTree[0];

    private static final List<LogTree> treeList = new ArrayList<LogTree>();

    /** Trees that {@link #BROADCAST} delegates to. */
    static volatile LogTree[] forest = EMPTY_TREES;

    /** A {@link LogTree} which delegates to all trees in {@link #forest}. */
    private static final LogTree BROADCAST = new LogTree() {

        @Override
        public void debug(String message, Object... args) {
            for (LogTree tree : forest) {
                tree.debug(message, args);
            }
        }

        @Override
        public void error(String message, Object... args) {
            for (LogTree tree : forest) {
                tree.error(message, args);
            }
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            throw new AssertionError("Missing override for log method.");
        }
    };

    /**
     * A log destination that {@link Logger} delegates to.
     */
    public abstract static class LogTree {
        /** Tag for the next log call; cleared once read. */
        final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        /**
         * Write a log message to its destination.  Called for all level-specific methods by default.
         *
         * @param priority Log level. See {@link android.util.Log} for constants.
         * @param tag Explicit tag. May be {@code null}.
         * @param message Formatted log message.
         * @param t Accompanying exceptions. May be {@code null}.
         */
        protected abstract void log(int priority, String tag, String message, Throwable t);

        /**
         * Return whether a message at {@code priority} or {@code tag} should be logged.
         * @deprecated Use {@link #isLoggable(String, int)}
         */
        @Deprecated // Override {@link #isLoggable(String, int)} instead.
        protected boolean isLoggable(int priority) {
            return true;
        }

        /**
         * Return whether a message at {@code priority} or {@code tag} should be logged.
         */
        protected boolean isLoggable(String tag, int priority) {
            return isLoggable(priority);
        }

        String popTag() {
            String tag = explicitTag.get();
            if (tag != null) {
                explicitTag.remove();
            }
            return tag;
        }

        /**
         * Log a debug level message.
         */
        public void debug(String message, Object... args) {
            logWithPriority(Log.DEBUG, null, message, args);
        }

        /**
         * Log an error level message.
         */
        public void error(String message, Object... args) {
            logWithPriority(Log.ERROR, null, message, args);
        }


        private void logWithPriority(int priority, Throwable t, String message, Object... args) {
            String tag = popTag();
            if (!isLoggable(tag, priority)) {
                return;
            }
            if (message != null && message.length() == 0) message = null;
            if (message == null) {
                if (t == null) {
                    return;  // Swallow message if it's null and there's no throwable.
                }
                message = stackTraceToString(t);
            } else {
                if (args.length > 0) {
                    message = formatMessage(message, args);
                }
                if (t != null) {
                    message += "\n" + stackTraceToString(t);
                }
            }

            log(priority, tag, message, t);
        }

        private String stackTraceToString(Throwable t) {
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            t.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }

        /**
         * Formats a log message with optional arguments. Override to change formatting.
         */
        protected String formatMessage(String message, Object[] args) {
            return String.format(message, args);
        }
    }
}
