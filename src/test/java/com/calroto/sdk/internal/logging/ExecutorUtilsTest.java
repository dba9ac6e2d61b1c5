/*
 * Checks that each of three priority executors in ExecutorUtils runs its task on a thread at
 * THREAD_PRIORITY_BACKGROUND, while the calling thread keeps its own priority.
 */
package com.calroto.sdk.internal.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ExecutorUtilsTest {

    @Test
    public void priorityExecutorsRunTheirTasksAtTheirPriorityAndLeaveTheCallersAlone() throws InterruptedException {
        // Read before any executor runs, so a priority change leaking into the caller would show
        // in the last assertion of each round.
        int callerPriority = Process.getThreadPriority(Process.myTid());
        for (ExecutorService executor : Arrays.<ExecutorService>asList(
                new ExecutorUtils.ScheduledPriorityExecutor(1, Process.THREAD_PRIORITY_BACKGROUND),
                new ExecutorUtils.PriorityThreadPoolExecutor("pool", 1, 1, TimeUnit.SECONDS, Process.THREAD_PRIORITY_BACKGROUND),
                new ExecutorUtils.PriorityNamedExecutor("named", 1, TimeUnit.SECONDS, Process.THREAD_PRIORITY_BACKGROUND))) {
            AtomicInteger taskPriority = new AtomicInteger();
            // The latch holds the assertions until the task has run, and the atomic integer
            // carries the priority the task saw back to the test thread.
            CountDownLatch ran = new CountDownLatch(1);
            executor.execute(() -> {
                taskPriority.set(Process.getThreadPriority(Process.myTid()));
                ran.countDown();
            });
            assertTrue(ran.await(5, TimeUnit.SECONDS));
            // Shutting down after each round keeps the worker thread from outliving its round.
            executor.shutdown();
            assertEquals(Process.THREAD_PRIORITY_BACKGROUND, taskPriority.get());
            assertEquals(callerPriority, Process.getThreadPriority(Process.myTid()));
        }
    }
}
