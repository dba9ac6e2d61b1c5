package com.calroto.sdk.internal.sync.task.job;

import com.calroto.tasks.core.Task;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;

/**
 * Fetches one conversation's stream by its id, with its members (the participants). Results: the
 * stream; the task fails when the server has no such conversation for the user.
 */
public class ParticipantFetchTask extends Task<SyncStream> {
    private final TransportClient client;
    private final String conversationId;

    public ParticipantFetchTask(TransportClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    @Override
    protected SyncStream execute() throws Exception {
        // The token is read when the task runs, not when it is built, so the call names whatever
        // session the headers hold at that moment.
        String token = client.getHeaders().getToken();
        return client.sync(sync -> sync.getStream(token, conversationId)).getStream();
    }
}
