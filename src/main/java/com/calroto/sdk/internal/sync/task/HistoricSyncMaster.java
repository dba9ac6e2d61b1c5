/*
 * Runs one HistoricSyncTask and records the stream list it produces. The task is built from the
 * user, app, historic sync policy, shared progress, running flag, seen-id set and sync state.
 * execute creates, prepares and adds the task and proxies it straight away. onTaskStatus proxies
 * it on READY, copies its results when it reaches DONE or status 4, and logs its errors when it
 * fails; getResults returns null until that copy has been made.
 */
package com.calroto.sdk.internal.sync.task;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.logging.Log;
import com.calroto.sdk.internal.sync.ProgressTracker;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncState;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.sdk.internal.sync.task.job.HistoricSyncTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.core.TaskError;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;

import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a single HistoricSyncTask and keeps the streams it reports once it is done.
 */
public class HistoricSyncMaster extends TaskMaster {
    private static final Log.Logger logger = Log.getLogger(HistoricSyncMaster.class);
    private final UUID userId;
    private final String appId;
    private final SyncStore store;
    private final TransportClient client;
    private final LayerClient.Options.HistoricSyncPolicy policy;
    /**
     * progress, running and seenIds are atomic holders from the caller, handed to the task
     * unchanged, so the task and the code that built this master share the same instances.
     */
    private final AtomicReference<ProgressTracker> progress;
    private final AtomicBoolean running;
    private final AtomicReference<HashSet<UUID>> seenIds;
    private final SyncState state;
    /**
     * Null until the task reaches DONE or status 4, then set once.
     */
    private List<SyncStream> results;

    public HistoricSyncMaster(UUID userId, String appId, TaskQueue taskQueue, SyncStore store, TransportClient client, LayerClient.Options.HistoricSyncPolicy policy, AtomicReference<ProgressTracker> progress, AtomicBoolean running, AtomicReference<HashSet<UUID>> seenIds, SyncState state) {
        super(taskQueue);
        this.userId = userId;
        this.appId = appId;
        this.store = store;
        this.client = client;
        this.policy = policy;
        this.progress = progress;
        this.running = running;
        this.seenIds = seenIds;
        this.state = state;
    }

    @Override
    protected void onTaskStatus(Task task, int oldStatus, int newStatus) {
        switch (newStatus) {
            case Task.READY:
                proxy(task);
                break;
            case Task.DONE:
            case 4:
                // The null check keeps the first list captured, so a later DONE or status 4
                // callback doesn't replace it.
                if (results == null) {
                    // The cast holds because execute adds only a HistoricSyncTask to this master.
                    HistoricSyncTask historyTask = (HistoricSyncTask) task;
                    results = historyTask.getResults();
                }
                break;
            case Task.FAILED:
                // getErrors() is cast to a Queue of TaskError and each error is logged as a
                // string; nothing is rethrown and results is left as it was.
                for (TaskError proxiedError : (Queue<TaskError>) task.getErrors()) Log.error(logger, proxiedError.toString());
                break;
        }
    }

    @Override
    public boolean execute() {
        HistoricSyncTask historyTask = new HistoricSyncTask(userId, appId,
                client, store,
                policy, progress, running, seenIds,
                state);
        addTasks(new Task[]{historyTask.prepare()});
        // proxy is called directly, without first checking for READY.
        proxy(historyTask);

        return true;
    }

    /**
     * Returns null if the task has not reached DONE or status 4, including when it failed.
     */
    public List<SyncStream> getResults() {
        return results;
    }
}
