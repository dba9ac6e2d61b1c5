/*
 * Schedules one MessageSyncTask for each message sync stream from the store. execute adds a
 * prepared task per stream. When the store yields none it halts as DONE and returns false;
 * otherwise it proxies tasks already READY and returns true. onTaskStatus proxies tasks that reach
 * READY later.
 */
package com.calroto.sdk.internal.sync.task;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.sdk.internal.sync.task.job.MessageSyncTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;

public class MessageSyncMaster extends TaskMaster {
    private final SyncStore store;
    private final TransportClient client;

    public MessageSyncMaster(TaskQueue taskQueue, SyncStore store, TransportClient client) {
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
        // Add tasks
        Iterable<SyncStream> streams = store.getMessageSyncStreams();
        for (SyncStream stream : streams) {
            // Each stream is handled by its own task, all sharing the same client and store.
            addTasks(new MessageSyncTask(client, store, stream).prepare());
        }

        // Halt if no tasks were added, then proxy tasks already at status 1
        if (getTasks().isEmpty()) {
            // An empty stream iterable leaves getTasks() empty and ends here.
            halt(Task.DONE);
            return false;
        }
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
