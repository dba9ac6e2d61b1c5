package com.calroto.common.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs at most maxConcurrent tasks at a time on threads named after the pool; later tasks wait in
 * an unbounded queue, and idle threads end after keepAlive.
 */
public class NamedThreadPoolExecutor extends ThreadPoolExecutor {

    public NamedThreadPoolExecutor(String name, int maxConcurrent, long keepAlive, TimeUnit unit) {
        // Core and maximum are equal because, with an unbounded queue, the pool never starts more
        // threads than the core size.
        super(maxConcurrent, maxConcurrent, keepAlive, unit, new LinkedBlockingQueue<Runnable>(), namedThreads(name));
        // Without this, up to maxConcurrent threads would stay alive forever once started.
        allowCoreThreadTimeOut(true);
    }

    /**
     * Threads named "name-1", "name-2", ... in the order they are made.
     */
    static ThreadFactory namedThreads(final String name) {
        final AtomicInteger count = new AtomicInteger();
        // The counter belongs to this factory, so each pool numbers its own threads from 1.
        return runnable -> new Thread(runnable, name + "-" + count.incrementAndGet());
    }
}
