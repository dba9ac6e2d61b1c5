package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.response.TransportClient;

/**
 * Ends a sync: deletes the content files that no message part names any more, such as those of
 * removed conversations.
 */
public class SyncCleanupTask extends Task<Void> {
    private final SyncStore store;
    private final TransportClient client;

    public SyncCleanupTask(SyncStore store, TransportClient client) {
        this.store = store;
        this.client = client;
    }

    @Override
    protected Void execute() {
        store.cleanUpContent();
        // The task has no results, so getResults() gives null once it is done.
        return null;
    }
}
