package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;

/**
 * Maps a listed stream onto the store: a new one becomes a conversation, a known one takes how far
 * its events and mutations now reach, and each is stamped with the time of its listing (a stream
 * that a complete listing leaves unstamped is gone).
 */
public class MapSyncTask extends Task<Void> {
    private final SyncStream stream;
    private final Long listedAt;
    private final TransportClient client;
    private final SyncStore store;

    public MapSyncTask(SyncStream stream, Long listedAt, TransportClient client, SyncStore store) {
        this.stream = stream;
        this.listedAt = listedAt;
        this.client = client;
        this.store = store;
    }

    @Override
    protected Void execute() {
        // The store does all of the mapping in this one call, with listedAt passed through
        // unchanged.
        store.saveStream(stream, listedAt);
        return null;
    }
}
