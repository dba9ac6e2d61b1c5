/*
 * Sends one stored user mutation to the server, then deletes it from the store.
 */
package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.response.TransportClient;
import com.calroto.transport.response.UserMutation;
import com.calroto.transport.thrift.sync.SyncUserMutation;

/**
 * Posts one of the user's mutations, then drops it from the store.
 */
public class MutationApplyTask extends Task<Void> {
    private final TransportClient client;
    private final SyncStore store;
    private final UserMutation mutation;

    public MutationApplyTask(TransportClient client, SyncStore store, UserMutation mutation) {
        this.client = client;
        this.store = store;
        this.mutation = mutation;
    }

    @Override
    protected Void execute() throws Exception {
        String token = client.getHeaders().getToken();
        client.sync(sync -> sync.postMutation(token, new SyncUserMutation(mutation)));
        // Deletion follows the post, so a failing post throws and keeps the mutation stored; if
        // the delete fails after a successful post, the mutation stays stored and would be posted
        // again.
        store.deleteMutation(mutation);
        return null;
    }
}
