/*
 * Static helpers for reading an optional int from a Stream, searching a list outward from a hint
 * index, freezing four URL strings into a UrlConfig, and stopping thread pools. shutdownQuietly
 * swaps in a logging rejection handler, cancels and drops queued work, and does not throw.
 * awaitTermination then polls for up to five seconds, and it can only succeed once a shutdown has
 * started. The nested executors wrap each command given to execute so the pool thread sets its
 * Android priority first.
 */
package com.calroto.sdk.internal.logging;

import android.os.Process;

import com.calroto.common.concurrent.CancellableExecutor;
import com.calroto.common.concurrent.NamedCachedThreadPoolExecutor;
import com.calroto.common.concurrent.NamedThreadPoolExecutor;
import com.calroto.transport.config.UrlConfig;
import com.calroto.transport.thrift.sync.Stream;
import com.calroto.transport.io.UrlUtils;

import java.net.URL;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorUtils {
    private static final Log.Logger log = Log.getLogger(ExecutorUtils.class);

    /**
     * Returns 0 when the value is unset, so callers cannot tell an unset field from a stored 0.
     */
    public static int getIntIfPresent(Stream stream) {
        if (stream.isSetValue()) {
            return stream.getValue();
        }
        return 0;
    }

    /**
     * Checks start, then start-1 and start+1, then start-2 and start+2, and so on, returning the
     * first matching index or -1; the lower index wins a tie. An out-of-range start is clamped,
     * and val must be non-null since val.equals is called on it.
     */
    public static int indexOfNearest(List list, Object val, int start) {
        int size = list.size();
        if (size == 0) return -1;
        if (start < 0) start = 0;
        if (start >= size) start = size - 1;

        if (val.equals(list.get(start))) return start;

        // radius reaches the farther end, so every index is visited. Example: size 5, start 1
        // gives radius max(1, 3) = 3; i=1 checks 0 and 2, i=2 checks only 3, i=3 checks only 4.
        int radius = Math.max(start, size - start - 1);
        int down = start;
        int up = start;
        for (int i = 1; i <= radius; i++) {
            if (--down >= 0 && val.equals(list.get(down))) return down;
            if (++up < size && val.equals(list.get(up))) return up;
        }

        return -1;
    }

    /**
     * Each string is parsed once here, and the returned UrlConfig hands back those same URL
     * objects on every call.
     */
    public static UrlConfig createUrlSet(
            final String cloudSyncUrl,
            final String atlasUrl,
            final String atlasTokenUrl,
            final String installUrl
    ) {
        final URL parsedCloudSyncUrl = UrlUtils.parseUrl(cloudSyncUrl);
        final URL parsedAtlasUrl = UrlUtils.parseUrl(atlasUrl);
        final URL parsedAtlasTokenUrl = UrlUtils.parseUrl(atlasTokenUrl);
        final URL parsedInstallUrl = UrlUtils.parseUrl(installUrl);

        return new UrlConfig() {
            @Override
            public URL getCloudSyncUrl() {
                return parsedCloudSyncUrl;
            }

            @Override
            public URL getAtlasUrl() {
                return parsedAtlasUrl;
            }

            @Override
            public URL getAtlasTokenUrl() {
                return parsedAtlasTokenUrl;
            }

            @Override
            public URL getInstallUrl() {
                return parsedInstallUrl;
            }
        };
    }

    /**
     * A null executor counts as already shut down; any exception is logged and returned as false.
     */
    public static boolean shutdownQuietly(final ThreadPoolExecutor executor) {
        if (executor == null) {
            return true;
        }

        try {
            // Set before shutdownNow so later submissions are logged instead of reaching the prior
            // handler, which for a plain ThreadPoolExecutor throws RejectedExecutionException.
            setRejectionLogger(executor);

            if (executor instanceof CancellableExecutor) {
                ((CancellableExecutor) executor).cancelAll();
            }
            // shutdownNow interrupts running tasks and drains the queue; purge then drops
            // cancelled Future tasks left in it.
            executor.shutdownNow();
            executor.purge();
            return true;
        } catch (Exception e) {
            Log.warn(log, e.getMessage());
            return false;
        }
    }

    public static boolean awaitTermination(final ThreadPoolExecutor executor) {
        if (executor == null || executor.isTerminated()) {
            return true;
        }

        // Waits in 100 ms slices until termination or a 5000 ms wall-clock deadline; an interrupt
        // only ends the current slice.
        final long deadline = System.currentTimeMillis() + 5000;
        while (!executor.isTerminated() && System.currentTimeMillis() < deadline) {
            try {
                executor.awaitTermination(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore) {
            }
        }

        return executor.isTerminated();
    }

    private static void setRejectionLogger(final ThreadPoolExecutor executor) {
        if (executor == null) {
            return;
        }
        try {
            // r is what the pool received, which for the nested priority executors is their
            // wrapping lambda, not the caller's Runnable.
            executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(java.lang.Runnable r, ThreadPoolExecutor executor) {
                    Log.warn(log, "`" + executor + "` rejected `" + r + "`");
                }
            });
        } catch (Exception e) {
            Log.warn(log, e.getMessage());
        }
    }

    /**
     * Only execute is overridden; in ScheduledThreadPoolExecutor, schedule and submit queue tasks
     * without calling execute, so those tasks run without the priority being set.
     */
    public static class ScheduledPriorityExecutor extends ScheduledThreadPoolExecutor {
        final int priority;

        public ScheduledPriorityExecutor(int coreSize, int priority) {
            super(coreSize);
            this.priority = priority;
        }

        @Override
        public void execute(java.lang.Runnable command) {
            // Sets the priority of the pool thread that runs the command, not of the submitting
            // thread.
            super.execute(() -> {
                Process.setThreadPriority(priority);
                command.run();
            });
        }
    }

    /**
     * Same priority wrapping over NamedThreadPoolExecutor; PriorityNamedExecutor below does the
     * same over the cached variant.
     */
    public static class PriorityThreadPoolExecutor extends NamedThreadPoolExecutor {
        final int priority;

        public PriorityThreadPoolExecutor(String name, int corePoolSize, long keepAliveTime, TimeUnit unit, int priority) {
            super(name, corePoolSize, keepAliveTime, unit);
            this.priority = priority;
        }

        @Override
        public void execute(java.lang.Runnable command) {
            // Applies to the pool thread, as in ScheduledPriorityExecutor.
            super.execute(() -> {
                Process.setThreadPriority(priority);
                command.run();
            });
        }

    }

    public static class PriorityNamedExecutor extends NamedCachedThreadPoolExecutor {
        final int priority;

        public PriorityNamedExecutor(String name, long keepAliveTime, TimeUnit unit, int priority) {
            super(name, keepAliveTime, unit);
            this.priority = priority;
        }

        @Override
        public void execute(java.lang.Runnable command) {
            // Applies to the pool thread, as in ScheduledPriorityExecutor.
            super.execute(() -> {
                Process.setThreadPriority(priority);
                command.run();
            });
        }

    }

}
