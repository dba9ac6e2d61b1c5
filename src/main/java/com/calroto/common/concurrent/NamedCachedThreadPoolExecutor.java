package com.calroto.common.concurrent;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs each task at once, on an idle thread or a new one named after the pool; idle threads end
 * after keepAlive.
 */
public class NamedCachedThreadPoolExecutor extends ThreadPoolExecutor {

    public NamedCachedThreadPoolExecutor(String name, long keepAlive, TimeUnit unit) {
        // A SynchronousQueue holds no task, so with no core threads each task goes to an idle
        // thread or starts a new one, with no practical limit on their number.
        super(0, Integer.MAX_VALUE, keepAlive, unit, new SynchronousQueue<Runnable>(), NamedThreadPoolExecutor.namedThreads(name));
    }
}
