/*
 * execute adds one prepared SyncCleanupTask built from the store and client, proxies it if it is
 * already READY and returns true; onTaskStatus proxies it if it reaches READY later.
 */
package com.calroto.sdk.internal.sync.task;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.sdk.internal.sync.task.job.SyncCleanupTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.TransportClient;

/**
 * Runs a single SyncCleanupTask.
 */
public class SyncCleanupMaster extends TaskMaster {
    private final SyncStore store;
    private final TransportClient client;

    public SyncCleanupMaster(TaskQueue taskQueue, SyncStore store, TransportClient client) {
        super(taskQueue);
        this.store = store;
        this.client = client;
    }

    @Override
    protected void onTaskStatus(Task task, int oldStatus, int newStatus) {
        switch (newStatus) {
            case Task.READY:
                proxy(task);
                break;
        }
    }

    @Override
    public boolean execute() {
        // There is no empty check here, so execute always returns true and never halts the master
        // itself.
        addTasks(new SyncCleanupTask(store, client).prepare());

        // Proxy tasks already at status 1
        for (Task task : getTasks()) {
            switch (task.getStatus()) {
                case Task.READY:
                    proxy(task);
                    break;
            }
        }
        return true;
    }
}
