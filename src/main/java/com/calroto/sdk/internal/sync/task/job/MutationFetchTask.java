/*
 * Requests a conversation's mutations for an inclusive sequence range, stores them as marks, and
 * records each returned mutation sequence as synced for that conversation.
 */
package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.internal.db.model.SyncRecord;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.response.TransportClient;
import com.calroto.transport.response.UserMutation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Fetches a conversation's mutations from one mutation sequence to another (inclusive): the marks
 * that its participants made are stored, and their sequences count as synced.
 */
public class MutationFetchTask extends Task<Void> {
    private final TransportClient client;
    private final SyncStore store;
    private final UUID conversationId;
    private final int from;
    private final int to;

    public MutationFetchTask(TransportClient client, SyncStore store, UUID conversationId, int from, int to) {
        this.client = client;
        this.store = store;
        this.conversationId = conversationId;
        this.from = from;
        this.to = to;
    }

    @Override
    protected Void execute() throws Exception {
        String token = client.getHeaders().getToken();
        List<UserMutation> mutations = client.sync(sync -> sync.getMutations(token, conversationId.toString(), from, to)).getSyncUserMutations();
        // A null answer stores and records nothing, while an empty list still reaches the store
        // with no sequences.
        if (mutations == null) return null;
        store.saveMarks(conversationId, mutations);
        List<Integer> sequences = new ArrayList<>();
        // Only the sequences actually returned are recorded, so a range of 5 to 9 answered with 5,
        // 6 and 8 marks just those three as synced and leaves 7 and 9 unrecorded.
        for (UserMutation mutation : mutations) sequences.add(mutation.getMutationSequence());
        store.addSyncedSequences(SyncRecord.Type.MUTATION, conversationId, sequences);
        return null;
    }
}
