/*
 * Checks how a TaskMaster's status follows the tasks it runs. A test Master prepares its planned
 * tasks, adds them, and hands each READY one to proxy, which the first test expects to put it on
 * the TaskQueue; that queue is either a list the test runs by hand or one that runs each task as
 * soon as it is queued. Each status change a task goes through is heard as old>new.
 */
package com.calroto.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class TaskMasterTest {
    /**
     * Wraps a Callable as a Task whose execute returns the callable's value or throws what it
     * throws.
     */
    private static Task<String> task(Callable<String> work) {
        return new Task<String>() {
            @Override
            protected String execute() throws Exception {
                return work.call();
            }
        };
    }

    /** Plans its tasks as the sync masters do, and notes each status change it hears. */
    private static class Master extends TaskMaster {
        final Task<?>[] planned;
        final List<String> heard = new ArrayList<>();

        Master(TaskQueue queue, Task<?>... planned) {
            super(queue);
            this.planned = planned;
        }

        @Override
        protected void onTaskStatus(Task task, int oldStatus, int newStatus) {
            heard.add(oldStatus + ">" + newStatus);
        }

        @Override
        public boolean execute() {
            // With nothing planned, the master halts itself as DONE and reports false, as the last
            // test checks.
            if (planned.length == 0) {
                halt(Task.DONE);
                return false;
            }
            // Tasks are prepared before being added, since the loop below proxies only those whose
            // status is READY.
            for (Task<?> task : planned) task.prepare();
            addTasks(planned);
            for (Task<?> task : getTasks()) if (task.getStatus() == Task.READY) proxy(task);
            return true;
        }
    }

    @Test
    public void aMastersStatusFollowsItsTasksUntilAllAreDone() {
        List<Runnable> queued = new ArrayList<>();
        Task<String> first = task(() -> "first");
        // Tasks land in queued and run only when the test calls them, so the master's status can
        // be read between them.
        Master master = new Master(queued::add, first, task(() -> "second"));
        assertEquals(Task.NEW, master.getStatus());

        master.execute();
        // Running while both tasks still wait in the queue.
        assertEquals(Task.RUNNING, master.getStatus());
        queued.get(0).run();
        // Still running with one of two tasks done.
        assertEquals(Task.RUNNING, master.getStatus());
        queued.get(1).run();
        // Done once both tasks are done.
        assertEquals(Task.DONE, master.getStatus());
        assertEquals("first", first.getResults());

        // Running the first queued task a second time adds no status change to heard.
        queued.get(0).run();
        // Each task went from status 1 to 2 and from 2 to 3 exactly once.
        assertEquals(Arrays.asList("1>2", "2>3", "1>2", "2>3"), master.heard);
    }

    @Test
    public void aFailedTaskFailsItsMasterAndKeepsWhatItThrew() {
        IllegalStateException thrown = new IllegalStateException("no stream");
        Task<String> failing = task(() -> {
            throw thrown;
        });
        // Runnable::run runs each task as soon as it is queued, so execute returns with the
        // failure already seen.
        Master master = new Master(Runnable::run, failing, task(() -> "done"));
        master.execute();

        assertEquals(Task.FAILED, master.getStatus());
        assertEquals(1, failing.getErrors().size());
        // The error queue holds one entry, whose cause is the very exception the callable threw.
        assertSame(thrown, failing.getErrors().peek().getCause());
        // A failed task keeps no result.
        assertNull(failing.getResults());
    }

    @Test
    public void aMasterThatHaltsHasTheHaltsStatus() {
        Master master = new Master(Runnable::run);
        assertFalse(master.execute());
        assertEquals(Task.DONE, master.getStatus());
    }
}
