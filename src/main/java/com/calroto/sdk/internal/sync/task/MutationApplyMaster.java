/*
 * Prepares stored user mutations and then schedules one MutationApplyTask for each mutation the
 * store reports as ready. Inside one database transaction, execute takes the unfactored mutations,
 * fills in each one's stream id and sequence from its stream and associated event, and saves those
 * it could complete. After the transaction it reads the ready mutations and adds a task per
 * mutation. With none it halts as DONE; otherwise it proxies READY tasks, and onTaskStatus proxies
 * the rest.
 */
package com.calroto.sdk.internal.sync.task;

import android.database.sqlite.SQLiteDatabase;

import com.calroto.sdk.internal.logging.Log;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.sdk.internal.sync.task.job.MutationApplyTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.EventRecord;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;
import com.calroto.transport.response.UserMutation;

import java.util.ArrayList;
import java.util.List;

public class MutationApplyMaster extends TaskMaster {
    private static final Log.Logger logger = Log.getLogger(MutationApplyMaster.class);
    private final SyncStore store;
    private final TransportClient client;

    public MutationApplyMaster(TaskQueue taskQueue, SyncStore store, TransportClient client) {
        super(taskQueue);
        this.store = store;
        this.client = client;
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
        // Declared outside the try so the finally block can pass it to endTransaction; if
        // beginTransaction throws, null is passed there.
        SQLiteDatabase db = null;
        try {
            db = store.beginTransaction();
            List<UserMutation> needFactorization = store.getUnfactoredMutations(db);
            // Sized to the input list, since at most every mutation becomes ready.
            List<UserMutation> ready = new ArrayList<UserMutation>(needFactorization.size());
            for (UserMutation mutation : needFactorization) {
                SyncStream stream = store.getStream(mutation.getStreamRowId());
                // A mutation whose stream has no stream id yet is skipped and not saved in this
                // pass.
                if (!stream.hasStreamId()) continue;
                mutation.setStreamId(stream.getStreamId());
                Long mutationEventId = mutation.getEventId();
                EventRecord associatedEvent = null;
                // With no event id there is no associated event, and the target switch below
                // handles that case differently for each target.
                if (mutationEventId != null) {
                    associatedEvent = store.getEvent(db, mutationEventId);
                }
                switch (mutation.getTarget()) {
                    case STREAM:
                        if (associatedEvent == null) {
                            // A stream mutation with no associated event takes sequence 0. With an
                            // event it takes that event's sequence, and if the event has no
                            // sequence yet the mutation is skipped.
                            mutation.setSequence(0);
                        } else if (associatedEvent.hasSequence()) {
                            mutation.setSequence(associatedEvent.getSequence());
                        } else {
                            continue;
                        }
                        break;
                    case EVENT:
                        if (associatedEvent == null) {
                            if (Log.isLoggable(android.util.Log.ERROR)) Log.error(logger, "Mutation for event deletion doesn't have event. Mutation: " + mutation.toString());
                            // An event mutation missing its event throws. setTransactionSuccessful
                            // is then never reached, the finally block ends the transaction
                            // unmarked, and the exception leaves execute.
                            throw new IllegalStateException("Mutation for event deletion doesn't have event. Mutation: " + mutation.toString());
                        }
                        if (associatedEvent.hasSequence()) {
                            mutation.setSequence(associatedEvent.getSequence());
                        } else {
                            continue;
                        }
                        break;
                    default:
                        // Targets other than STREAM and EVENT are never saved here.
                        continue;
                }
                ready.add(mutation);
            }
            // Only mutations given both a stream id and a sequence are saved, and saveMutations
            // isn't called with an empty list.
            if (!ready.isEmpty()) store.saveMutations(ready);
            // Success is marked only after the whole loop and the save finished without throwing.
            db.setTransactionSuccessful();
        } finally {
            store.endTransaction(db);
        }

        // Add tasks
        Iterable<UserMutation> mutations = store.getReadyMutations();
        // Tasks are built from whatever getReadyMutations returns, one per mutation, not from the
        // local ready list.
        for (UserMutation mutation : mutations) {
            addTasks(new MutationApplyTask(client, store, mutation).prepare());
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
