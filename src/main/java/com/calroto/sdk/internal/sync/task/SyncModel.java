package com.calroto.sdk.internal.sync.task;

import android.database.sqlite.SQLiteDatabase;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.db.SyncDatabase;
import com.calroto.sdk.internal.db.model.SyncRecord;
import com.calroto.sdk.internal.logging.Log;
import com.calroto.sdk.internal.messaging.Messenger;
import com.calroto.sdk.internal.messaging.model.PendingEvent;
import com.calroto.sdk.internal.sync.Paging;
import com.calroto.sdk.internal.sync.ProgressTracker;
import com.calroto.sdk.internal.sync.task.job.HistoricSyncTask;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.PushNotificationPayload;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.Queryable;
import com.calroto.sdk.query.SortDescriptor;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.core.TaskError;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.EventRecord;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;
import com.calroto.transport.response.TransportException;
import com.calroto.transport.response.UserMutation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The sync of the signed-in user's conversations with the chat server, and what conversations and
 * messages ask of it. While the client is connected and authenticated it syncs every second, and
 * at once after a change here; a sync runs the masters one after the other on the SDK's thread,
 * each master's tasks running there as the master hands them on, so each master sees what those
 * before it stored:
 * the listing of streams (PagedSync) is mapped onto the store (MapSync); conversations that the app
 * waits for are fetched (ParticipantFetch) and new ones get their participants (ConversationSync);
 * the user's pending events are posted (EventSync) and new events come (MessageSync), then the
 * older ones as the historic sync policy says (HistoricSync); members that joined or left are
 * applied (MembershipChange); the user's marks go up (MutationApply) and everyone's come down
 * (MutationFetch); deleted conversations are removed (ConversationRemoval), and unused content
 * files deleted (SyncCleanup). When the store changed, onChange runs.
 */
public class SyncModel implements Messenger {
    /**
     * How far before a stream's last sequence the answer to posted events begins: 0, right after
     * the last event this client knows.
     */
    public static final Long SEQUENCE_OFFSET = 0L;
    private static final Log.Logger logger = Log.getLogger(SyncModel.class);
    private static final long SYNC_INTERVAL_MS = 1000;
    private static final int PAGE_SIZE = 50;
    private static final int MAX_STREAMS = 500;

    private final SyncDatabase store;
    private final TransportClient transport;
    private final ScheduledExecutorService executor;
    private final String appId;
    private final UUID userId;
    private final LayerClient.Options.HistoricSyncPolicy policy;
    private final Runnable onChange;
    /**
     * Tasks run at once on the calling thread, so each master's tasks finish before the next
     * master starts; this gives the order described above.
     */
    private final TaskQueue queue = Runnable::run;
    /**
     * Kept across syncs and handed to each HistoricSyncMaster, so what they hold outlives one
     * sync.
     */
    private final AtomicReference<ProgressTracker> progress = new AtomicReference<>(new ProgressTracker());
    private final AtomicBoolean historicRunning = new AtomicBoolean();
    private final AtomicReference<HashSet<UUID>> historicIds = new AtomicReference<>(new HashSet<UUID>());
    /**
     * A concurrent set lets await change it while a sync iterates over it, without a
     * ConcurrentModificationException.
     */
    private final Set<String> awaited = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Set when a requested sync is queued and cleared when a sync begins, so many requests in
     * between queue one extra run.
     */
    private final AtomicBoolean requested = new AtomicBoolean();
    /**
     * Volatile, since start and stop may run on another thread than sync, which reads it to know
     * whether to go on.
     */
    private volatile ScheduledFuture<?> schedule;

    /**
     * The user's UUID is made from the user id that the session names.
     */
    public SyncModel(SyncDatabase store, TransportClient transport, ScheduledExecutorService executor, String appId, String userId,
                     LayerClient.Options.HistoricSyncPolicy policy, Runnable onChange) {
        this.store = store;
        this.transport = transport;
        this.executor = executor;
        this.appId = appId;
        // nameUUIDFromBytes gives the same UUID for the same user id every time; getBytes uses
        // UTF-8 on Android.
        this.userId = UUID.nameUUIDFromBytes(userId.getBytes());
        this.policy = policy;
        this.onChange = onChange;
    }

    public SyncDatabase getStore() {
        return store;
    }

    public void start() {
        // Fixed delay: the next scheduled sync begins a second after the last one ends, so
        // scheduled syncs never overlap one another. A second start keeps the first schedule.
        if (schedule == null) schedule = executor.scheduleWithFixedDelay(this::sync, 0, SYNC_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        // Passing false lets a running sync finish; clearing schedule makes queued and later syncs
        // return at once.
        if (schedule != null) schedule.cancel(false);
        schedule = null;
    }

    /**
     * A sync soon, while started; requests made before it begins are one.
     */
    public void requestSync() {
        if (schedule != null && requested.compareAndSet(false, true)) executor.execute(this::sync);
    }

    /**
     * Conversations that the app waits for are fetched by id in each sync until they are stored.
     */
    public void await(String conversationId, boolean waiting) {
        // Asks for a sync at once, so the fetch need not wait for the next tick.
        if (waiting) {
            awaited.add(conversationId);
            requestSync();
        } else {
            awaited.remove(conversationId);
        }
    }

    private void sync() {
        // Cleared before anything else, so a request made while this sync runs queues another sync
        // rather than being lost.
        requested.set(false);
        // A sync queued by requestSync may still run after stop; this drops it.
        if (schedule == null) return;
        try {
            long now = System.currentTimeMillis();
            // The historic sync counts as not done until its done key for this app and user is
            // stored.
            boolean historic = store.getValue(HistoricSyncTask.doneKey(appId, userId)) == null;
            Map<SyncStream, Long> listed = new HashMap<>();
            // The store also serves as the sync state, so the cursor is read from and saved to it.
            for (SyncStream stream : results(run(new PagedSyncMaster(queue, store, transport, PAGE_SIZE, MAX_STREAMS,
                    Paging.Cursor.load(store, now), historic, progress, store)))) {
                // Every stream listed in this sync gets the same time, the moment the sync began.
                listed.put(stream, now);
            }
            run(new MapSyncMaster(queue, store, transport, listed));
            // Ids are never removed here; each stays awaited, and fetched every sync, until await
            // is called with false.
            for (String id : awaited) {
                for (SyncStream stream : results(run(new ParticipantFetchMaster(queue, transport, id, !store.hasConversation(id))))) {
                    // Stream and participants are saved straight from the fetch, with the sync's
                    // start as the listed time.
                    store.saveStream(stream, now);
                    store.saveParticipants(stream.getStreamId(), stream.getMemberIds());
                }
            }
            run(new ConversationSyncMaster(queue, store, transport));
            // One master for each conversation that has pending events; with none pending, none
            // runs.
            for (String id : store.getPendingConversationIds()) run(new EventSyncMaster(queue, id, store, transport));
            run(new MessageSyncMaster(queue, store, transport));
            run(new HistoricSyncMaster(userId, appId, queue, store, transport, policy, progress, historicRunning, historicIds, store));
            run(new MembershipChangeMaster(queue, store, transport));
            run(new MutationApplyMaster(queue, store, transport));
            // The ids are read at this point, so conversations stored by earlier masters in this
            // sync are included.
            run(new MutationFetchMaster(queue, store, transport, store.getConversationIds()));
            run(new ConversationRemovalMaster(queue, store, transport));
            run(new SyncCleanupMaster(queue, store, transport));
        } catch (RuntimeException e) {
            Log.error(logger, "Sync failed", e);
        }
        // Runs after a failure too, so the app still hears of what earlier masters stored.
        changed();
    }

    private TaskMaster run(TaskMaster master) {
        master.execute();
        // A failed master does not stop the sync: its tasks' errors are only logged, and the next
        // master runs.
        if (master.getStatus() == Task.FAILED) {
            for (Task<?> task : master.getTasks()) {
                for (TaskError error : task.getErrors()) Log.error(logger, error.toString());
            }
        }
        return master;
    }

    /**
     * The streams that a master's tasks came back with.
     */
    private static List<SyncStream> results(TaskMaster master) {
        List<SyncStream> streams = new ArrayList<>();
        for (Task<?> task : master.getTasks()) {
            Object results = task.getResults();
            // A task may return one stream or a list of them; other results are skipped.
            if (results instanceof SyncStream) streams.add((SyncStream) results);
            // A list element that is not a SyncStream throws ClassCastException, which ends this
            // sync.
            if (results instanceof List) for (Object stream : (List<?>) results) streams.add((SyncStream) stream);
        }
        return streams;
    }

    private void changed() {
        // onChange runs only when the store reports a change.
        if (store.takeChanged()) onChange.run();
    }

    // --- what conversations and messages ask, on the SDK's thread

    private static String idOf(Conversation conversation) {
        // The last path segment of the conversation's id is the key the store uses for it.
        return conversation.getId().getLastPathSegment();
    }

    @Override
    public void send(Conversation conversation, Message message) {
        // Read on the caller's thread, before the message is handed to the executor.
        PushNotificationPayload push = message.getOptions() == null ? null : message.getOptions().getDefaultPushNotificationPayload();
        executor.execute(() -> {
            try {
                // The message id's last segment must parse as a UUID; if it does not, fromString
                // throws and the message is only logged, not kept.
                if (!store.addPendingEvent(idOf(conversation), UUID.fromString(message.getId().getLastPathSegment()), message.getMessageParts(), push)) {
                    Log.warn(logger, "No conversation " + conversation.getId() + " to send to");
                }
            } catch (IOException | RuntimeException e) {
                Log.error(logger, "Could not keep a message", e);
            }
            // Runs even when keeping the message failed, then asks for a sync to post it.
            changed();
            requestSync();
        });
    }

    @Override
    public void send(Conversation conversation, LayerTypingIndicatorListener.TypingIndicator indicator) {
        executor.execute(() -> {
            // The token is read when the task runs, not when send is called.
            String token = transport.getHeaders().getToken();
            try {
                // Sent at once, outside the sync, and only logged on failure, never retried. Only
                // STARTED sends true; every other indicator sends false.
                transport.sync(sync -> sync.sendTypingIndicator(token, idOf(conversation), indicator == LayerTypingIndicatorListener.TypingIndicator.STARTED));
            } catch (TransportException e) {
                Log.warn(logger, "Typing indicator not sent: " + e.getMessage());
            }
        });
    }

    @Override
    public boolean isDeleted(Conversation conversation) {
        return store.isDeleted(idOf(conversation));
    }

    @Override
    public void markAsRead(Message message) {
        executor.execute(() -> {
            store.markRead(UUID.fromString(message.getId().getLastPathSegment()));
            // A sync is asked for only when marking changed the store.
            if (store.takeChanged()) {
                onChange.run();
                requestSync();
            }
        });
    }

    /**
     * The messages of a conversation by position, the one query that the SDK answers.
     */
    @SuppressWarnings("unchecked")
    public <T extends Queryable> List<T> query(Query<T> query) {
        Predicate predicate = query.getPredicate();
        // Anything but messages filtered by one conversation is refused with an exception.
        if (query.getQueryableClass() != Message.class || predicate == null || predicate.getProperty() != Message.Property.CONVERSATION
                || !(predicate.getValue() instanceof Conversation)) {
            throw new IllegalArgumentException("Only the messages of a conversation can be queried");
        }
        for (SortDescriptor sort : query.getSortDescriptors()) {
            // Any sort but by position is refused; a query with no sort descriptors passes.
            if (sort.getProperty() != Message.Property.POSITION) throw new IllegalArgumentException("Messages sort by position only");
        }
        // The unchecked cast holds because the query's class was checked to be Message.
        return (List<T>) store.getMessages(this, idOf((Conversation) predicate.getValue()));
    }

    /**
     * The SDK's store of what it syncs: the user's streams (conversations) with their participants,
     * events and the participants' marks, the user's events and mutations not yet on the server, and
     * how far each sync has come.
     */
    public interface SyncStore {
        // streams

        /**
         * Streams that a complete listing no longer had, not yet removed.
         */
        Collection<UUID> getDeletedConversationIds();

        /**
         * Streams whose participants are not known yet.
         */
        Iterable<SyncStream> getConversationSyncStreams();

        /**
         * Streams with events past the newest one stored.
         */
        Iterable<SyncStream> getMessageSyncStreams();

        /**
         * Streams not removed.
         */
        Iterable<SyncStream> getStreams();

        /**
         * Takes a stored row id such as PendingEvent.getStreamRowId gives.
         */
        SyncStream getStream(Long rowId);

        /**
         * Saves a listed stream: a new one is added; for each, what the server has of it.
         */
        void saveStream(SyncStream stream, long listedAt);

        void saveParticipants(UUID streamId, Collection<String> userIds);

        /**
         * Drops a deleted stream's events, marks and records; the stream stays, as deleted.
         */
        void removeConversation(UUID streamId);

        // events

        List<PendingEvent> getPendingEvents();

        /**
         * Saves events of a stream as the server has them: new ones are added (each new one from
         * another user makes a DELIVERED mutation), pending ones take their sequence and time.
         */
        void saveEvents(SyncStream stream, List<EventRecord> events);

        /**
         * The sequence of a stream's oldest (newest) stored event; null when none is stored.
         */
        Integer getOldestSequence(UUID streamId);

        Integer getNewestSequence(UUID streamId);

        /**
         * The events saved since the last call whose list was cleared.
         */
        List<EventRecord> getEvents();

        /**
         * Adds or removes the member of a MEMBER_ADDED or MEMBER_REMOVED event.
         */
        void applyMembership(EventRecord event);

        // content

        /**
         * Where the content with this id is kept on this device.
         */
        File getContentFile(String contentId);

        /**
         * Whether content of this type and size is to be downloaded: the content cache takes its
         * type and has room for it.
         */
        boolean takesContent(String mimeType, long size);

        void saveContentFile(String contentId, File file);

        /**
         * Deletes content files that no part names any more.
         */
        void cleanUpContent();

        // mutations

        SQLiteDatabase beginTransaction();

        /**
         * Ends the transaction that beginTransaction returned; each begin needs one end.
         */
        void endTransaction(SQLiteDatabase db);

        /**
         * Reads within the caller's open transaction.
         */
        List<UserMutation> getUnfactoredMutations(SQLiteDatabase db);

        EventRecord getEvent(SQLiteDatabase db, Long eventId);

        void saveMutations(List<UserMutation> mutations);

        Iterable<UserMutation> getReadyMutations();

        void deleteMutation(UserMutation mutation);

        /**
         * Saves the marks that mutations of a stream make.
         */
        void saveMarks(UUID streamId, List<UserMutation> mutations);

        Iterable<SyncRecord> getSyncRecords(SyncRecord.Type type, Iterable<UUID> conversationIds);

        /**
         * The sequences held outside [from, to).
         */
        Set<Integer> getSyncedSequences(SyncRecord.Type type, UUID conversationId, Integer from, Integer to);

        void addSyncedSequences(SyncRecord.Type type, UUID conversationId, Collection<Integer> sequences);
    }

    /**
     * Values that the sync keeps between runs, such as where the listing of streams goes on.
     */
    public interface SyncState {
        String getValue(String key);

        /**
         * A null value removes the key.
         */
        void putValue(String key, String value);
    }
}
