/*
 * Hands each event record, in list order, to the store, which applies the membership change the
 * record carries; no server request is made here.
 */
package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.response.EventRecord;
import com.calroto.transport.response.TransportClient;

import java.util.List;

/**
 * Applies members that joined or left, as their events say, to the participants of their
 * conversations.
 */
public class MembershipChangeTask extends Task<Void> {
    private final TransportClient client;
    private final SyncStore store;
    private final List<EventRecord> events;

    public MembershipChangeTask(TransportClient client, SyncStore store, List<EventRecord> events) {
        this.client = client;
        this.store = store;
        this.events = events;
    }

    @Override
    protected Void execute() {
        // Records are applied one at a time in list order, so an empty list leaves the store
        // unchanged, and a failure partway leaves the earlier records applied.
        for (EventRecord event : events) store.applyMembership(event);
        return null;
    }
}
