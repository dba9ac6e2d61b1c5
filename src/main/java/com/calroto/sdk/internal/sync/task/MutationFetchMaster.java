package com.calroto.sdk.internal.sync.task;

import com.calroto.sdk.internal.db.model.SyncRecord;
import com.calroto.sdk.internal.logging.Log;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.sdk.internal.sync.task.job.MutationFetchTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.TransportClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MutationFetchMaster extends TaskMaster {
    private static final Log.Logger logger = Log.getLogger(MutationFetchMaster.class);
    private final SyncStore store;
    private final TransportClient client;
    private final Iterable<UUID> conversationIds;

    public MutationFetchMaster(TaskQueue taskQueue, SyncStore store, TransportClient client, Iterable<UUID> conversationIds) {
        super(taskQueue);
        this.store = store;
        this.client = client;
        this.conversationIds = conversationIds;
    }

    protected static List<int[]> buildRanges(SyncStore syncStore, SyncRecord seq) {
        List<int[]> ranges = new ArrayList<int[]>();
        if (seq.maxSequence == null) {
            return ranges;
        }

        Set<Integer> ranged = null;
        int start = 0;
        if (seq.syncedStart != null && seq.syncedEnd != null) {
            if (seq.syncedStart.equals(seq.minSequence) && seq.syncedEnd.equals(seq.maxSequence + 1)) {
                // fully synced
                return ranges;
            }
            ranged = syncStore.getSyncedSequences(seq.type, seq.conversationId, seq.syncedStart, seq.syncedEnd);
            collectRanges(seq.minSequence, seq.syncedStart, ranged, ranges);
            start = seq.syncedEnd;
        } else {
            ranged = syncStore.getSyncedSequences(seq.type, seq.conversationId, 0, 0);
            start = seq.minSequence;
        }
        collectRanges(start, seq.maxSequence + 1, ranged, ranges);
        return ranges;
    }

    private static void collectRanges(int start, int untilExclusive, Set<Integer> ranged, List<int[]> ranges) {
        if (start > untilExclusive) {
            return;
        }
        int[] range = new int[]{start, start};
        while (true) {
            if (ranged.contains(range[0])) {
                range[0]++;
                continue;
            }

            if (range[0] >= untilExclusive) {
                break;
            }
            range[1] = range[0] + 1;
            while (!ranged.contains(range[1])
                    && range[1] < untilExclusive) {
                range[1]++;
            }
            // 0th is inclusive, 1st is exclusive
            ranges.add(range);
            range = new int[]{range[1] + 1, 0};
        }
    }

    @Override
    protected void onTaskStatus(Task task, int oldStatus, int newStatus) {
        switch (newStatus) {
            case Task.READY:
                proxy(task);
                break;
        }
    }

    @Override
    public boolean execute() {
        if (Log.isDebugEnabled()) Log.debug("GetMutationsTaskMaster: execute");
        Iterable<SyncRecord> messages = store.getSyncRecords(SyncRecord.Type.MUTATION, conversationIds);
        for (SyncRecord message : messages) {
            for (int[] range : buildRanges(store, message)) {
                addTasks(new MutationFetchTask(client, store, message.conversationId, range[0], range[1] - 1).prepare());
            }
        }

        // Halt if no tasks were added, then proxy tasks already at status 1
        if (getTasks().isEmpty()) {
            halt(Task.DONE);
            return false;
        }
        for (Task task : getTasks()) {
            switch (task.getStatus()) {
                case Task.READY:
                    proxy(task);
                    break;
            }
        }
        return true;
    }
}
