/*
 * Works out which mutation sequence ranges still need fetching for the given conversations and
 * schedules a MutationFetchTask per range. execute loads the MUTATION sync records. For each
 * record, buildRanges compares its min and max sequence and synced window with the sequences the
 * store reports as synced, and collectRanges turns the unsynced runs into half-open gaps. Each gap
 * becomes a task with an inclusive start and end. With no gaps the master halts as DONE; otherwise
 * READY tasks are proxied, and onTaskStatus proxies later ones.
 */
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

    /**
     * Returns half-open [start, end) ranges in ascending order. For example, minSequence 1,
     * maxSequence 10, a synced window of 4 to 7 and no synced sequences reported gives [1,4) and
     * [7,11).
     */
    protected static List<int[]> buildRanges(SyncStore syncStore, SyncRecord record) {
        List<int[]> ranges = new ArrayList<int[]>();
        // A record with no max sequence yields no ranges at all.
        if (record.maxSequence == null) {
            return ranges;
        }

        Set<Integer> synced = null;
        int start = 0;
        if (record.syncedStart != null && record.syncedEnd != null) {
            // The window counts as complete only when it starts at minSequence and ends one past
            // maxSequence, because syncedEnd is exclusive.
            if (record.syncedStart.equals(record.minSequence) && record.syncedEnd.equals(record.maxSequence + 1)) {
                // fully synced
                return ranges;
            }
            // With a window present, gaps before it are collected from minSequence up to
            // syncedStart, and scanning then resumes at syncedEnd, so sequences inside the window
            // are not scanned.
            synced = syncStore.getSyncedSequences(record.type, record.conversationId, record.syncedStart, record.syncedEnd);
            collectRanges(record.minSequence, record.syncedStart, synced, ranges);
            start = record.syncedEnd;
        } else {
            // Without a window, the synced set is fetched for 0 to 0 and the scan covers
            // minSequence through maxSequence.
            synced = syncStore.getSyncedSequences(record.type, record.conversationId, 0, 0);
            start = record.minSequence;
        }
        // maxSequence + 1 makes the maximum sequence itself part of the scan.
        collectRanges(start, record.maxSequence + 1, synced, ranges);
        return ranges;
    }

    /**
     * Appends each run of sequences in [start, untilExclusive) that are missing from synced. For
     * example, start 0, untilExclusive 5 and synced {2} give [0,2) and [3,5).
     */
    private static void collectRanges(int start, int untilExclusive, Set<Integer> synced, List<int[]> ranges) {
        // A start past the end adds nothing; equal bounds also add nothing, since the end check
        // below breaks at once.
        if (start > untilExclusive) {
            return;
        }
        int[] range = new int[]{start, start};
        while (true) {
            // Synced sequences are stepped over one at a time before the end check, so each run
            // begins at an unsynced sequence.
            if (synced.contains(range[0])) {
                range[0]++;
                continue;
            }

            if (range[0] >= untilExclusive) {
                break;
            }
            range[1] = range[0] + 1;
            // The end grows until it reaches a synced sequence or untilExclusive, whichever comes
            // first.
            while (!synced.contains(range[1])
                    && range[1] < untilExclusive) {
                range[1]++;
            }
            // 0th is inclusive, 1st is exclusive
            ranges.add(range);
            // The next scan starts one past the end, since the end is either synced or the limit
            // itself.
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
        Iterable<SyncRecord> records = store.getSyncRecords(SyncRecord.Type.MUTATION, conversationIds);
        for (SyncRecord record : records) {
            for (int[] range : buildRanges(store, record)) {
                // range[1] - 1 turns the exclusive end into the last sequence the task takes, so
                // [3,5) is fetched as 3 to 4.
                addTasks(new MutationFetchTask(client, store, record.conversationId, range[0], range[1] - 1).prepare());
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
