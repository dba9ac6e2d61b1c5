package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.sync.ProgressTracker;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncState;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Brings the history of the user's conversations, as far back as the policy says: with
 * ALL_MESSAGES, every event before the oldest one stored. The ids of the streams whose history is
 * complete are kept in seenIds, and each counts as done in the progress of the historic sync; once
 * all are complete, the sync state records the historic sync of this user in this app as done.
 * Results: the streams whose history came now.
 */
public class HistoricSyncTask extends Task<List<SyncStream>> {
    private final UUID userId;
    private final String appId;
    private final TransportClient client;
    private final SyncStore store;
    private final LayerClient.Options.HistoricSyncPolicy policy;
    private final AtomicReference<ProgressTracker> progress;
    private final AtomicBoolean running;
    private final AtomicReference<HashSet<UUID>> seenIds;
    private final SyncState state;

    public HistoricSyncTask(UUID userId, String appId, TransportClient client, SyncStore store, LayerClient.Options.HistoricSyncPolicy policy,
                            AtomicReference<ProgressTracker> progress, AtomicBoolean running, AtomicReference<HashSet<UUID>> seenIds, SyncState state) {
        this.userId = userId;
        this.appId = appId;
        this.client = client;
        this.store = store;
        this.policy = policy;
        this.progress = progress;
        this.running = running;
        this.seenIds = seenIds;
        this.state = state;
    }

    /**
     * The sync state's key for a user's historic sync in an app.
     */
    public static String doneKey(String appId, UUID userId) {
        return "historic/" + appId + "/" + userId;
    }

    @Override
    protected List<SyncStream> execute() throws Exception {
        List<SyncStream> synced = new ArrayList<>();
        // Any other policy returns an empty list without touching running, progress or the state.
        if (policy != LayerClient.Options.HistoricSyncPolicy.ALL_MESSAGES) return synced;
        running.set(true);
        try {
            boolean complete = true;
            for (SyncStream stream : store.getStreams()) {
                // Streams already complete are skipped, so a rerun with the same seenIds fetches
                // only the rest.
                if (seenIds.get().contains(stream.getStreamId())) continue;
                Integer oldest = store.getOldestSequence(stream.getStreamId());
                // A stream with no stored events has no point to go back from. It stays out of
                // seenIds and keeps the historic sync from being recorded as done.
                if (oldest == null) {
                    complete = false;
                    continue;
                }
                // Pages run backwards from just below the oldest stored sequence down to 1. With
                // oldest 250 and PAGE_SIZE 100, they are 150–249, 50–149 and 1–49.
                for (int to = oldest - 1; to >= 1; to -= MessageSyncTask.PAGE_SIZE) {
                    MessageSyncTask.fetch(client, store, stream, Math.max(1, to - MessageSyncTask.PAGE_SIZE + 1), to);
                }
                seenIds.get().add(stream.getStreamId());
                progress.get().addDone(1);
                // With oldest 1 nothing older exists: the stream counts as complete but is not
                // among the results.
                if (oldest > 1) synced.add(stream);
            }
            if (complete) state.putValue(doneKey(appId, userId), "done");
        } finally {
            // running is cleared even when a fetch throws.
            running.set(false);
        }
        return synced;
    }
}
