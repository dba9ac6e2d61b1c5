package com.calroto.tasks.core;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One piece of sync work. A task is made ready by prepare() (status 1), runs once on the queue that
 * its master hands it to (2), and ends done (3) with its results, or failed (Integer.MAX_VALUE)
 * with what it threw among its errors. Each change of status is told to its listener.
 */
public abstract class Task<R> implements Runnable {
    public static final int NEW = 0;
    public static final int READY = 1;
    public static final int RUNNING = 2;
    public static final int DONE = 3;
    /**
     * Integer.MAX_VALUE keeps FAILED above every other status.
     */
    public static final int FAILED = Integer.MAX_VALUE;

    public interface StatusListener {
        void onStatus(Task<?> task, int oldStatus, int newStatus);
    }

    /**
     * A concurrent queue, because errors are read from other threads while the task may add to
     * them.
     */
    private final Queue<TaskError> errors = new ConcurrentLinkedQueue<>();
    private volatile int status = NEW;
    private volatile StatusListener listener;
    private R results;

    /**
     * The work itself; its return value becomes the results.
     */
    protected abstract R execute() throws Exception;

    public Task<R> prepare() {
        setStatus(READY);
        return this;
    }

    /**
     * Does nothing unless the task is ready, so a task handed on twice runs once.
     */
    @Override
    public void run() {
        // The check and the change happen under one lock, so only one of several threads runs the
        // task and the others return.
        synchronized (this) {
            if (status != READY) return;
            status = RUNNING;
        }
        // The listener is told outside the lock, so it can call back into the task without
        // blocking.
        notifyStatus(READY, RUNNING);
        try {
            // The results are written before the volatile DONE, so a listener that hears DONE
            // reads them.
            results = execute();
            setStatus(DONE);
        } catch (Exception e) {
            errors.add(new TaskError(this, e));
            setStatus(FAILED);
        }
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    private void setStatus(int newStatus) {
        int oldStatus;
        synchronized (this) {
            oldStatus = status;
            status = newStatus;
        }
        notifyStatus(oldStatus, newStatus);
    }

    private void notifyStatus(int oldStatus, int newStatus) {
        StatusListener listener = this.listener;
        if (listener != null) listener.onStatus(this, oldStatus, newStatus);
    }

    public int getStatus() {
        return status;
    }

    public Queue<TaskError> getErrors() {
        return errors;
    }

    public R getResults() {
        return results;
    }
}
