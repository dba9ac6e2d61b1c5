package com.calroto.tasks.core;

/**
 * Why a task failed: the task and what it threw.
 */
public class TaskError {
    private final Task<?> task;
    private final Throwable cause;

    public TaskError(Task<?> task, Throwable cause) {
        this.task = task;
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // Names the task's class and the cause, e.g. "SyncCleanupTask: java.io.IOException:
        // closed".
        return task.getClass().getSimpleName() + ": " + cause;
    }
}
