/*
 * Fetches one stream again from the server by its id and saves the members from that answer as the
 * participants stored under the same id.
 */
package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;

/**
 * Fetches a new conversation's stream with its members, who become its participants.
 */
public class ConversationSyncTask extends Task<Void> {
    private final TransportClient client;
    private final SyncStore store;
    private final SyncStream stream;

    public ConversationSyncTask(TransportClient client, SyncStore store, SyncStream stream) {
        this.client = client;
        this.store = store;
        this.stream = stream;
    }

    @Override
    protected Void execute() throws Exception {
        String token = client.getHeaders().getToken();
        // The members come from this fresh answer, not from the stream passed in; a failing sync
        // call throws before anything is saved.
        SyncStream full = client.sync(sync -> sync.getStream(token, stream.getStreamId().toString())).getStream();
        store.saveParticipants(stream.getStreamId(), full.getMemberIds());
        return null;
    }
}
