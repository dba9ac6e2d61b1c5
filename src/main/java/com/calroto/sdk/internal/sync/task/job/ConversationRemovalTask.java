package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.response.TransportClient;
import com.calroto.transport.response.TransportErrorCode;
import com.calroto.transport.response.TransportException;

import java.util.Set;
import java.util.UUID;

/**
 * Removes the conversations that the server deleted: each one the listing lost is asked for, and
 * removed from the store when the server answers that it is deleted or gone.
 */
public class ConversationRemovalTask extends Task<Void> {
    private final TransportClient client;
    private final SyncStore store;
    private final Set<UUID> conversationIds;

    public ConversationRemovalTask(TransportClient client, SyncStore store, Set<UUID> conversationIds) {
        this.client = client;
        this.store = store;
        this.conversationIds = conversationIds;
    }

    @Override
    protected Void execute() throws Exception {
        String token = client.getHeaders().getToken();
        for (UUID id : conversationIds) {
            try {
                // A fetch that succeeds means the stream still exists, so its conversation is
                // kept.
                client.sync(sync -> sync.getStream(token, id.toString()));
            } catch (TransportException e) {
                // Any other transport error ends the task and leaves the remaining ids unchecked.
                // Only a deleted or missing stream removes its conversation.
                if (e.getErrorCode() != TransportErrorCode.STREAM_DELETED && e.getErrorCode() != TransportErrorCode.STREAM_NOT_FOUND) throw e;
                store.removeConversation(id);
            }
        }
        return null;
    }
}
