package com.calroto.tasks;

import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plans one kind of sync work: execute() makes its tasks, adds them and hands the ready ones to the
 * queue (proxy); it hears each status change of its tasks through onTaskStatus. Its own status is
 * that of a halt when it halted, else it follows its tasks: new while it has none, running while
 * one of them is not finished, failed when one failed, else done.
 */
public abstract class TaskMaster {
    private final TaskQueue taskQueue;
    /**
     * Insertion order is kept. The set is synchronized, but iterating it needs its lock, which
     * getTasks takes.
     */
    private final Set<Task<?>> tasks = Collections.synchronizedSet(new LinkedHashSet<Task<?>>());
    private final Task.StatusListener listener = this::onTaskStatus;
    /**
     * This is null until halt is called; once set, it wins over the status of the tasks.
     */
    private volatile Integer haltStatus;

    protected TaskMaster(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    protected abstract void onTaskStatus(Task task, int oldStatus, int newStatus);

    /**
     * Returns false when there was nothing to do.
     */
    public abstract boolean execute();

    protected void proxy(Task task) {
        taskQueue.execute(task);
    }

    protected void halt(int status) {
        haltStatus = status;
    }

    protected void addTasks(Task<?>... added) {
        for (Task<?> task : added) {
            // The listener is set before the task joins the set, so the task's first change of
            // status already reaches onTaskStatus.
            task.setStatusListener(listener);
            tasks.add(task);
        }
    }

    public Set<Task<?>> getTasks() {
        synchronized (tasks) {
            return new LinkedHashSet<>(tasks);
        }
    }

    public int getStatus() {
        if (haltStatus != null) return haltStatus;
        Set<Task<?>> current = getTasks();
        // A master with no tasks yet counts as new, not done.
        if (current.isEmpty()) return Task.NEW;
        boolean failed = false;
        for (Task<?> task : current) {
            if (task.getStatus() == Task.FAILED) {
                failed = true;
            } else if (task.getStatus() != Task.DONE) {
                return Task.RUNNING;
            }
        }
        return failed ? Task.FAILED : Task.DONE;
    }
}
