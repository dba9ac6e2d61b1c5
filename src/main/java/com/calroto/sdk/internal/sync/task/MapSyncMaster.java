/*
 * Creates one MapSyncTask for each entry of a caller-supplied map from stream to timestamp.
 * execute halts as DONE when the map is empty. Otherwise it adds a prepared task per entry and
 * proxies those already READY; onTaskStatus proxies tasks that turn READY later.
 */
package com.calroto.sdk.internal.sync.task;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.sdk.internal.sync.task.job.MapSyncTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;

import java.util.Map;

public class MapSyncMaster extends TaskMaster {
    private final SyncStore store;
    private final TransportClient client;
    /**
     * The caller's map is stored by reference, so changes the caller makes before execute runs are
     * seen there.
     */
    private final Map<SyncStream, Long> timestamps;

    public MapSyncMaster(TaskQueue taskQueue, SyncStore store, TransportClient client, Map<SyncStream, Long> timestamps) {
        super(taskQueue);
        this.store = store;
        this.client = client;
        this.timestamps = timestamps;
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
        if (timestamps.isEmpty()) {
            halt(Task.DONE);
            return false;
        }

        for (Map.Entry<SyncStream, Long> entry : timestamps.entrySet()) {
            // Each task gets the stream and Long timestamp from the same entry, so a map of three
            // streams gives three tasks.
            addTasks(new MapSyncTask(entry.getKey(), entry.getValue(), client, store).prepare());
        }

        // Halt if no tasks were added, then proxy tasks already at status 1
        if (getTasks().isEmpty()) {
            // A second guard after the loop, next to the empty-map check above.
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
