package com.calroto.tasks.queue;

import java.util.concurrent.Executor;

/**
 * Runs the tasks that a TaskMaster hands on.
 */
public interface TaskQueue extends Executor {
}
