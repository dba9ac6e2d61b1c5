/*
 * Schedules one PagedSyncTask set up with a page size, a maximum count, a paging cursor, a
 * historic flag, a shared progress holder and the sync state. execute bundles these values into a
 * PagedSyncTask.Config and adds the prepared task. If nothing was added it halts as DONE;
 * otherwise it proxies the task when READY, and onTaskStatus proxies it if it becomes READY later.
 */
package com.calroto.sdk.internal.sync.task;

import com.calroto.sdk.internal.sync.Paging;
import com.calroto.sdk.internal.sync.ProgressTracker;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncState;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.sdk.internal.sync.task.job.PagedSyncTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.TransportClient;

import java.util.concurrent.atomic.AtomicReference;

public class PagedSyncMaster extends TaskMaster {
    private final SyncStore store;
    private final TransportClient client;
    private final int pageSize;
    private final int maxCount;
    private final Paging.Cursor cursor;
    private final boolean historic;
    /**
     * The caller's AtomicReference goes into the config as is, so both see whichever
     * ProgressTracker is set in it.
     */
    private final AtomicReference<ProgressTracker> progress;
    private final SyncState state;

    public PagedSyncMaster(TaskQueue taskQueue, SyncStore store, TransportClient client, int pageSize, int maxCount, Paging.Cursor cursor, boolean historic, AtomicReference<ProgressTracker> progress, SyncState state) {
        super(taskQueue);
        this.store = store;
        this.client = client;
        this.pageSize = pageSize;
        this.maxCount = maxCount;
        this.cursor = cursor;
        this.historic = historic;
        this.progress = progress;
        this.state = state;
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
        // The config is rebuilt from the final fields on each execute call, so every call gets the
        // same settings.
        PagedSyncTask.Config config = new PagedSyncTask.Config(pageSize, maxCount, cursor, historic, progress);
        addTasks(new PagedSyncTask(client, store, state, config).prepare());

        // Halt if no tasks were added, then proxy tasks already at status 1
        if (getTasks().isEmpty()) {
            // Guards the case where getTasks() is still empty after the single addTasks call.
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
