/*
 * Builds one EventSyncTask per stream for the pending events that belong to one conversation.
 * execute loads all pending events and looks up each event's stream through a cache that lives
 * only for that call. It drops events whose stream is missing or doesn't list conversationId, and
 * groups the rest by stream. Each group becomes a task that starts from an offset before the
 * stream's last sequence. The master halts as DONE when there are no pending events or none pass
 * the filter; otherwise it proxies READY tasks, and onTaskStatus proxies tasks that turn READY
 * later.
 */
package com.calroto.sdk.internal.sync.task;

import com.calroto.sdk.internal.messaging.model.PendingEvent;
import com.calroto.sdk.internal.sync.task.SyncModel;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.sdk.internal.sync.task.job.EventSyncTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EventSyncMaster groups the store's pending events by stream.
 */
public class EventSyncMaster extends TaskMaster {
    /**
     * Matched with contains() against each stream's conversation ids; events on streams that don't
     * list it are skipped.
     */
    private final String conversationId;
    private final SyncStore store;
    private final TransportClient client;

    public EventSyncMaster(TaskQueue taskQueue, String conversationId, SyncStore store, TransportClient client) {
        super(taskQueue);
        this.conversationId = conversationId;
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
        List<PendingEvent> pendingEvents = store.getPendingEvents();
        if (pendingEvents.isEmpty()) {
            halt(Task.DONE);
            return false;
        }

        // Group pending events by stream, skipping streams that don't contain the conversation
        Map<SyncStream, List<PendingEvent>> eventsByStream = new HashMap<SyncStream, List<PendingEvent>>();
        // Keyed by the event's stream row id and local to this call. Only streams that pass the
        // conversation check are stored, so a row id that failed is fetched from the store again
        // for each of its events.
        Map<Long, SyncStream> streamCache = new HashMap<Long, SyncStream>();
        for (PendingEvent event : pendingEvents) {
            Long streamRowId = event.getStreamRowId();
            SyncStream stream = streamCache.get(streamRowId);
            if (stream == null) {
                stream = store.getStream(streamRowId);
                // An event is dropped when its stream is missing, has no conversation id
                // collection, or doesn't include conversationId. The null check on
                // getConversationIds() keeps contains() from being called on null.
                if (stream == null || stream.getConversationIds() == null || !stream.getConversationIds().contains(conversationId)) {
                    continue;
                }
                streamCache.put(streamRowId, stream);
            }

            // Groups are keyed by the SyncStream instance taken from the cache, so events with the
            // same row id land in one list, in the order the store returned them.
            List<PendingEvent> eventsForStream = eventsByStream.get(stream);
            if (eventsForStream == null) {
                eventsForStream = new ArrayList<PendingEvent>();
                eventsByStream.put(stream, eventsForStream);
            }
            eventsForStream.add(event);
        }

        for (Map.Entry<SyncStream, List<PendingEvent>> entry : eventsByStream.entrySet()) {
            SyncStream stream = entry.getKey();
            // fromSequence stays null for a stream with no last sequence. Otherwise it is the last
            // sequence minus SyncModel.SEQUENCE_OFFSET: with a last sequence of 50 and an offset
            // of 5 it would be 45.
            Long fromSequence = null;
            if (stream.hasLastSequence()) {
                fromSequence = stream.getLastSequence() - SyncModel.SEQUENCE_OFFSET;
            }

            // HashMap iteration order is unspecified, so tasks are added in no particular stream
            // order.
            addTasks(new EventSyncTask(stream, entry.getValue(), fromSequence, client, store).prepare());
        }

        // Halt if no tasks were added, then proxy tasks already at status 1
        if (getTasks().isEmpty()) {
            // Reached when pending events exist but every one was filtered out, leaving no groups
            // and no tasks.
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
