/*
 * Stores one user's sync data in SQLite and in per-user content files, serving SyncModel as both
 * its SyncStore and its SyncState. Conversations are rows of streams: the integer _id keys every
 * other table's stream column, while the UUID text stream_id is what the server and the API use. A
 * message is pending while its events row has no sequence, and is confirmed once saveEvents gives
 * it one. The user's marks travel as mutations, which get a sequence through saveMutations and
 * stay ready until deleteMutation drops them. Writes that change what queries read set the flag
 * that takeChanged hands out.
 */
package com.calroto.sdk.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.calroto.sdk.internal.content.ContentPaths;
import com.calroto.sdk.internal.content.DefaultCacheConfig;
import com.calroto.sdk.internal.db.model.SyncRecord;
import com.calroto.sdk.internal.messaging.Messenger;
import com.calroto.sdk.internal.messaging.model.PendingEvent;
import com.calroto.sdk.internal.sync.Paging;
import com.calroto.sdk.internal.sync.task.SyncModel;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.messaging.PushNotificationPayload;
import com.calroto.transport.io.UuidUtils;
import com.calroto.transport.response.EventRecord;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.UserMutation;
import com.calroto.transport.thrift.sync.EventType;
import com.calroto.transport.thrift.sync.MutationTarget;
import com.calroto.transport.thrift.sync.MutationType;
import com.calroto.transport.thrift.sync.PushPayload;
import com.calroto.transport.thrift.sync.Stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's SQLite database of one signed-in user: the sync store, the sync state, and the messages
 * that queries read. The sync writes it on the SDK's thread; queries read it on the main thread.
 * The user's content files lie in ContentPaths' place within a files folder of the user's own.
 */
public class SyncDatabase extends SQLiteOpenHelper implements SyncModel.SyncStore, SyncModel.SyncState {
    /**
     * Larger message parts go to the server as content.
     */
    static final int MAX_INLINE_SIZE = 2048;
    /**
     * 64 MiB, which is 67,108,864 bytes: the most the content cache may hold.
     */
    private static final long CACHE_SIZE = 64L * 1024 * 1024;
    /**
     * Schema version 1, created once by onCreate. Events rows with a NULL sequence are pending
     * messages. Parts keep small data inline, or a content_id with the file it was saved to. Marks
     * keep each user's highest sequence per mark type. Mutations with a NULL sequence are not yet
     * factored. sync_records and synced_sequences track which sequences are held, and keyed_values
     * backs the SyncState.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE streams (_id INTEGER PRIMARY KEY, stream_id TEXT NOT NULL UNIQUE, last_sequence INTEGER,"
                    + " mutation_sequence INTEGER, listed_at INTEGER, synced INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE participants (stream INTEGER NOT NULL, user_id TEXT NOT NULL, PRIMARY KEY (stream, user_id))",
            "CREATE TABLE events (_id INTEGER PRIMARY KEY, stream INTEGER NOT NULL, client_id TEXT NOT NULL UNIQUE, sequence INTEGER,"
                    + " type INTEGER NOT NULL, sender TEXT, sent_at INTEGER, member TEXT, push_title TEXT, push_text TEXT)",
            "CREATE TABLE parts (_id INTEGER PRIMARY KEY, event INTEGER NOT NULL, mime TEXT NOT NULL, data BLOB, size INTEGER NOT NULL,"
                    + " content_id TEXT, file TEXT)",
            "CREATE TABLE marks (stream INTEGER NOT NULL, user_id TEXT NOT NULL, type INTEGER NOT NULL, sequence INTEGER NOT NULL,"
                    + " PRIMARY KEY (stream, user_id, type))",
            "CREATE TABLE mutations (_id INTEGER PRIMARY KEY, stream INTEGER NOT NULL, event INTEGER, type INTEGER NOT NULL,"
                    + " target INTEGER NOT NULL, sequence INTEGER)",
            "CREATE TABLE sync_records (type INTEGER NOT NULL, stream_id TEXT NOT NULL, synced_end INTEGER NOT NULL, PRIMARY KEY (type, stream_id))",
            "CREATE TABLE synced_sequences (type INTEGER NOT NULL, stream_id TEXT NOT NULL, sequence INTEGER NOT NULL,"
                    + " PRIMARY KEY (type, stream_id, sequence))",
            "CREATE TABLE keyed_values (key TEXT PRIMARY KEY, value TEXT)"};
    /**
     * The column order here is what streams() reads by index: row id, UUID text, last sequence,
     * mutation sequence.
     */
    private static final String STREAM = "SELECT _id, stream_id, last_sequence, mutation_sequence FROM streams WHERE ";

    /**
     * Wraps the context so that getFilesDir returns the user's own folder, which is where
     * ContentPaths puts this user's content.
     */
    private final Context files;
    private final UUID appId;
    private final String userId;
    /**
     * Its size is counted in memory only: saveContentFile adds to it and cleanUpContent recounts
     * it from the files.
     */
    private final DefaultCacheConfig cache = new DefaultCacheConfig();
    /**
     * Every event saveEvents inserts is appended here, and getEvents hands back this same list;
     * nothing in this class clears it.
     */
    private final List<EventRecord> savedEvents = new ArrayList<>();
    /**
     * Set by each write that queries would see, and cleared only by takeChanged.
     */
    private final AtomicBoolean changed = new AtomicBoolean();

    public SyncDatabase(Context context, UUID appId, String userId) {
        // One database file per user. onUpgrade runs only if this version number rises, and it
        // changes nothing.
        super(context, "calroto_" + userId + ".db", null, 1);
        this.files = new ContextWrapper(context) {
            @Override
            public File getFilesDir() {
                // For user u1 the files folder becomes <files>/calroto_u1.
                return new File(super.getFilesDir(), "calroto_" + userId);
            }
        };
        this.appId = appId;
        this.userId = userId;
        cache.setMaxSize(CACHE_SIZE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new.
        for (String sql : SCHEMA) db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Whether anything that queries read changed since the last call.
     */
    public boolean takeChanged() {
        // Reads and clears in one step, so a write that lands in between still shows at the next
        // call.
        return changed.getAndSet(false);
    }

    // --- queries of the SDK's own

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        // Every value is bound as text via String.valueOf. A UUID becomes its string form, and a
        // null becomes the text null, which matches no row id, so a lookup of an unknown stream
        // selects nothing.
        for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);
        return args;
    }

    private Cursor query(String sql, Object... values) {
        return getReadableDatabase().rawQuery(sql, args(values));
    }

    private Long longOf(String sql, Object... values) {
        try (Cursor c = query(sql, values)) {
            // Null both when there is no row and when the first column is NULL, as MIN or MAX over
            // no events gives.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
        }
    }

    private Integer intOf(String sql, Object... values) {
        Long value = longOf(sql, values);
        return value == null ? null : value.intValue();
    }

    private Long rowOf(String streamId) {
        return longOf("SELECT _id FROM streams WHERE stream_id = ?", streamId);
    }

    private List<SyncStream> streams(String where, Object... values) {
        List<SyncStream> streams = new ArrayList<>();
        try (Cursor c = query(STREAM + where, values)) {
            while (c.moveToNext()) {
                // Rebuilt from the stored UUID text; the stream's only conversation id is that
                // same text.
                Stream stream = new Stream().setStreamIdBytes(UuidUtils.toBytes(UUID.fromString(c.getString(1))))
                        .setConversationIds(Collections.singletonList(c.getString(1)));
                // NULL columns leave the field unset rather than zero.
                if (!c.isNull(2)) stream.setLastSequence(c.getInt(2));
                if (!c.isNull(3)) stream.setLastMutationSequence(c.getInt(3));
                streams.add(new SyncStream(stream));
            }
        }
        return streams;
    }

    private void setMark(SQLiteDatabase db, long stream, String user, MutationType type, int sequence) {
        // Insert-or-ignore, then an update that only raises, so a mark only moves up: with 5
        // stored, setting 3 keeps 5 and setting 8 stores 8.
        db.execSQL("INSERT OR IGNORE INTO marks VALUES (?, ?, ?, ?)", new Object[]{stream, user, type.getValue(), sequence});
        db.execSQL("UPDATE marks SET sequence = ? WHERE stream = ? AND user_id = ? AND type = ? AND sequence < ?",
                new Object[]{sequence, stream, user, type.getValue(), sequence});
    }

    /**
     * The user's mark moves up to the event, with a mutation that takes it to the server; a mark
     * already there makes neither.
     */
    private void markOwn(SQLiteDatabase db, long stream, long event, int sequence, MutationType type) {
        // The user's current mark of this type, read before anything is written.
        Integer mark = intOf("SELECT sequence FROM marks WHERE stream = ? AND user_id = ? AND type = ?", stream, userId, type.getValue());
        // For example, a DELIVERED mark at 7 makes an event at 5 change nothing.
        if (mark != null && mark >= sequence) return;
        setMark(db, stream, userId, type, sequence);
        ContentValues mutation = new ContentValues();
        mutation.put("stream", stream);
        mutation.put("event", event);
        mutation.put("type", type.getValue());
        mutation.put("target", MutationTarget.STREAM.getValue());
        // Inserted without a sequence, so getUnfactoredMutations picks it up.
        db.insert("mutations", null, mutation);
    }

    // --- the sync store: streams

    @Override
    public Collection<UUID> getDeletedConversationIds() {
        List<UUID> ids = new ArrayList<>();
        // The time of the latest full listing; without one, no conversation counts as deleted.
        String listed = getValue(Paging.LISTED);
        if (listed == null) return ids;
        // Listed before that time means the latest listing didn't include it.
        for (SyncStream stream : streams("deleted = 0 AND listed_at < ?", listed)) ids.add(stream.getStreamId());
        return ids;
    }

    @Override
    public Iterable<SyncStream> getConversationSyncStreams() {
        // synced stays 0 until saveParticipants has stored the participants.
        return streams("deleted = 0 AND synced = 0");
    }

    @Override
    public Iterable<SyncStream> getMessageSyncStreams() {
        // Streams the server knows further than what is held. last_sequence 12 with events up to 9
        // qualifies; with no sequenced events COALESCE gives 0, so any last_sequence above 0
        // qualifies. Pending events, lacking a sequence, don't count.
        return streams("deleted = 0 AND last_sequence > COALESCE((SELECT MAX(sequence) FROM events WHERE stream = streams._id), 0)");
    }

    @Override
    public Iterable<SyncStream> getStreams() {
        return streams("deleted = 0");
    }

    @Override
    public SyncStream getStream(Long rowId) {
        // At most one row, as _id is the key.
        List<SyncStream> streams = streams("_id = ?", rowId);
        return streams.isEmpty() ? null : streams.get(0);
    }

    @Override
    public void saveStream(SyncStream stream, long listedAt) {
        String id = stream.getStreamId().toString();
        ContentValues values = new ContentValues();
        // listed_at is always refreshed; the sequences are written only when the server set them,
        // so an unset one keeps the stored value.
        values.put("listed_at", listedAt);
        if (stream.isSetLastSequence()) values.put("last_sequence", stream.getLastSequence());
        if (stream.isSetLastMutationSequence()) values.put("mutation_sequence", stream.getLastMutationSequence());
        SQLiteDatabase db = getWritableDatabase();
        // Update first, and insert only when no row has this id. A row marked deleted stays
        // deleted, as deleted isn't written here.
        if (db.update("streams", values, "stream_id = ?", args(id)) == 0) {
            values.put("stream_id", id);
            db.insert("streams", null, values);
        }
        changed.set(true);
    }

    @Override
    public void saveParticipants(UUID streamId, Collection<String> userIds) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction, so the participant list and the synced flag change together.
        db.beginTransaction();
        try {
            Long stream = rowOf(streamId.toString());
            // The stored list is replaced whole, not merged.
            db.delete("participants", "stream = ?", args(stream));
            for (String user : userIds) db.execSQL("INSERT INTO participants VALUES (?, ?)", new Object[]{stream, user});
            db.execSQL("UPDATE streams SET synced = 1 WHERE _id = ?", new Object[]{stream});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        changed.set(true);
    }

    @Override
    public void removeConversation(UUID streamId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String id = streamId.toString();
            Long stream = rowOf(id);
            // Parts go first, as their subquery needs the events to still be present.
            db.delete("parts", "event IN (SELECT _id FROM events WHERE stream = ?)", args(stream));
            for (String table : new String[]{"events", "marks", "mutations"}) db.delete(table, "stream = ?", args(stream));
            for (String table : new String[]{"sync_records", "synced_sequences"}) db.delete(table, "stream_id = ?", args(id));
            // The row is kept and flagged, so isDeleted can report it and hasConversation still
            // finds it; its content files remain until cleanUpContent finds no part naming them.
            db.execSQL("UPDATE streams SET deleted = 1 WHERE _id = ?", new Object[]{stream});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        changed.set(true);
    }

    // --- the sync store: events

    private List<MessagePart> parts(long event, List<com.calroto.transport.thrift.sync.MessagePart> wire) {
        // Two modes: given a wire list, the parts are appended to it for upload and the returned
        // list stays empty; without one, they are built for the app.
        List<MessagePart> parts = new ArrayList<>();
        try (Cursor c = query("SELECT mime, data, size, content_id, file FROM parts WHERE event = ? ORDER BY _id", event)) {
            while (c.moveToNext()) {
                if (wire != null) {
                    com.calroto.transport.thrift.sync.MessagePart part = new com.calroto.transport.thrift.sync.MessagePart(c.getString(0)).setSize(c.getLong(2));
                    // Inline data when there is no content id; otherwise the content id alone.
                    wire.add(c.isNull(3) ? part.setData(c.getBlob(1)) : part.setContentId(c.getString(3)));
                } else if (c.isNull(3)) {
                    parts.add(new MessagePart(c.getString(0), c.getBlob(1)));
                } else {
                    // A content part with no file yet gets a null file and keeps its size.
                    parts.add(new MessagePart(c.getString(0), c.isNull(4) ? null : new File(c.getString(4)), c.getLong(2)));
                }
            }
        }
        return parts;
    }

    @Override
    public List<PendingEvent> getPendingEvents() {
        List<PendingEvent> pending = new ArrayList<>();
        // Pending means no sequence; deleted conversations are skipped and the rest come in the
        // order they were added.
        try (Cursor c = query("SELECT e._id, e.stream, e.client_id, e.push_title, e.push_text, s.stream_id FROM events e"
                + " JOIN streams s ON s._id = e.stream WHERE e.sequence IS NULL AND s.deleted = 0 ORDER BY e._id")) {
            while (c.moveToNext()) {
                // Keyed by the events row id, so the sync can refer back to the row.
                EventRecord event = new EventRecord(c.getLong(0));
                event.setStreamDatabaseId(c.getLong(1));
                event.setClientId(UUID.fromString(c.getString(2)));
                event.setType(EventType.MESSAGE).setConversationId(c.getString(5))
                        .setPush(new PushPayload().setTitle(c.getString(3)).setText(c.getString(4)))
                        .setParts(new ArrayList<com.calroto.transport.thrift.sync.MessagePart>());
                parts(c.getLong(0), event.getParts());
                pending.add(new PendingEvent(event));
            }
        }
        return pending;
    }

    @Override
    public void saveEvents(SyncStream stream, List<EventRecord> events) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The stream must already be stored; a null row id would fail this unboxing.
            long row = rowOf(stream.getStreamId().toString());
            // last collects the batch's highest sequence; newestIncoming and newestSequence track
            // the newest message from someone else.
            int last = 0;
            long newestIncoming = -1;
            int newestSequence = 0;
            for (EventRecord event : events) {
                last = Math.max(last, event.getSequence());
                ContentValues values = new ContentValues();
                values.put("sequence", event.getSequence());
                values.put("sent_at", event.getSentAt());
                String clientId = event.getClientId().toString();
                // This matches an echo of the user's own pending message. It gets its sequence and
                // time and keeps the parts already stored, and is neither inserted again nor added
                // to savedEvents.
                if (db.update("events", values, "client_id = ? AND sequence IS NULL", args(clientId)) > 0) continue;
                values.put("stream", row);
                values.put("client_id", clientId);
                values.put("type", event.getType().getValue());
                values.put("sender", event.getSenderId());
                values.put("member", event.getMemberId());
                // client_id is unique, so an event already stored returns -1 and is skipped, which
                // keeps replays from duplicating rows.
                long id = db.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1) continue;
                if (event.isSetParts()) {
                    for (com.calroto.transport.thrift.sync.MessagePart part : event.getParts()) {
                        ContentValues partValues = new ContentValues();
                        partValues.put("event", id);
                        partValues.put("mime", part.getMimeType());
                        partValues.put("data", part.getData());
                        // Without a size, the inline data's length is used.
                        partValues.put("size", part.isSetSize() ? part.getSize() : part.getData().length);
                        partValues.put("content_id", part.getContentId());
                        db.insert("parts", null, partValues);
                    }
                }
                event.setDatabaseId(id);
                event.setStreamDatabaseId(row);
                savedEvents.add(event);
                // Only messages from other senders count, as the user's own messages need no
                // delivery mark.
                if (event.getType() == EventType.MESSAGE && !userId.equals(event.getSenderId()) && event.getSequence() > newestSequence) {
                    newestSequence = event.getSequence();
                    newestIncoming = id;
                }
            }
            // Raised only: a stored 20 stays when the batch reaches 15, and an empty batch leaves
            // last at 0 and changes nothing.
            db.execSQL("UPDATE streams SET last_sequence = ? WHERE _id = ? AND COALESCE(last_sequence, 0) < ?", new Object[]{last, row, last});
            // One DELIVERED mark for the newest incoming message covers the whole batch.
            if (newestIncoming != -1) markOwn(db, row, newestIncoming, newestSequence, MutationType.DELIVERED);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        changed.set(true);
    }

    @Override
    public Integer getOldestSequence(UUID streamId) {
        // Null when the conversation has no sequenced events.
        return intOf("SELECT MIN(sequence) FROM events WHERE stream = (SELECT _id FROM streams WHERE stream_id = ?)", streamId);
    }

    @Override
    public Integer getNewestSequence(UUID streamId) {
        return intOf("SELECT MAX(sequence) FROM events WHERE stream = (SELECT _id FROM streams WHERE stream_id = ?)", streamId);
    }

    @Override
    public List<EventRecord> getEvents() {
        // The same list, not a copy.
        return savedEvents;
    }

    @Override
    public void applyMembership(EventRecord event) {
        // The conversation id is looked up as stream_id; any type other than MEMBER_ADDED removes
        // the member.
        Long stream = rowOf(event.getConversationId());
        if (event.getType() == EventType.MEMBER_ADDED) {
            getWritableDatabase().execSQL("INSERT OR IGNORE INTO participants VALUES (?, ?)", new Object[]{stream, event.getMemberId()});
        } else {
            getWritableDatabase().delete("participants", "stream = ? AND user_id = ?", args(stream, event.getMemberId()));
        }
        changed.set(true);
    }

    // --- the sync store: content

    public File getContentFile(String contentId) {
        File file = ContentPaths.getContentFile(files, appId, UUID.fromString(contentId));
        // Makes sure the folder exists before any caller writes the file.
        file.getParentFile().mkdirs();
        return file;
    }

    @Override
    public boolean takesContent(String mimeType, long size) {
        Set<String> types = cache.getTypes();
        // Takes only listed types, and only while the total stays within the limit: with 60 MiB
        // held, a 5 MiB part makes 65 MiB and is refused. A null type set takes nothing.
        return types != null && types.contains(mimeType) && cache.getSize() + size <= cache.getMaxSize();
    }

    @Override
    public void saveContentFile(String contentId, File file) {
        // Every part with this content id gets the path, and the cache grows by the file's length.
        getWritableDatabase().execSQL("UPDATE parts SET file = ? WHERE content_id = ?", new Object[]{file.getPath(), contentId});
        cache.setSize(cache.getSize() + file.length());
        changed.set(true);
    }

    @Override
    public void cleanUpContent() {
        // The content ids that some part still names.
        Set<String> named = new HashSet<>();
        try (Cursor c = query("SELECT content_id FROM parts WHERE content_id IS NOT NULL")) {
            while (c.moveToNext()) named.add(c.getString(0));
        }
        // The folder of content files is taken as the parent of a fresh content path, which
        // getContentFile also creates. listFiles gives null when the folder can't be read, and
        // that is treated as empty.
        File[] files = getContentFile(UUID.randomUUID().toString()).getParentFile().listFiles();
        long size = 0;
        for (File file : files == null ? new File[0] : files) {
            // Files are named by content id: a named file counts toward the size, and any other is
            // deleted.
            if (named.contains(file.getName())) {
                size += file.length();
            } else {
                file.delete();
            }
        }
        // The in-memory size is replaced by the recount.
        cache.setSize(size);
    }

    // --- the sync store: mutations and marks

    @Override
    public SQLiteDatabase beginTransaction() {
        // The caller gets an open transaction and must hand it back to endTransaction. The work
        // commits only if the caller first marks it successful on this database; otherwise it
        // rolls back.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        return db;
    }

    @Override
    public void endTransaction(SQLiteDatabase db) {
        // A null database, as from a failed begin, is ignored.
        if (db != null) db.endTransaction();
    }

    private static UserMutation mutation(Cursor c) {
        // Reads columns 0 to 4 as row id, stream, event, type and target; a NULL event stays null.
        UserMutation mutation = new UserMutation(c.getLong(0), c.getLong(1), c.isNull(2) ? null : c.getLong(2));
        mutation.setType(MutationType.findByValue(c.getInt(3))).setTarget(MutationTarget.findByValue(c.getInt(4)));
        return mutation;
    }

    @Override
    public List<UserMutation> getUnfactoredMutations(SQLiteDatabase db) {
        List<UserMutation> mutations = new ArrayList<>();
        // Read through the caller's database, inside its transaction.
        try (Cursor c = db.rawQuery("SELECT _id, stream, event, type, target FROM mutations WHERE sequence IS NULL", null)) {
            while (c.moveToNext()) mutations.add(mutation(c));
        }
        return mutations;
    }

    @Override
    public EventRecord getEvent(SQLiteDatabase db, Long eventId) {
        // Null when the row is gone; a pending event's sequence stays unset.
        try (Cursor c = db.rawQuery("SELECT stream, sequence FROM events WHERE _id = ?", args(eventId))) {
            if (!c.moveToFirst()) return null;
            EventRecord event = new EventRecord(eventId);
            event.setStreamDatabaseId(c.getLong(0));
            if (!c.isNull(1)) event.setSequence(c.getInt(1));
            return event;
        }
    }

    @Override
    public void saveMutations(List<UserMutation> mutations) {
        for (UserMutation mutation : mutations) {
            // Giving a mutation its sequence moves it from unfactored to ready.
            getWritableDatabase().execSQL("UPDATE mutations SET sequence = ? WHERE _id = ?", new Object[]{mutation.getSequence(), mutation.getDatabaseId()});
        }
    }

    @Override
    public Iterable<UserMutation> getReadyMutations() {
        List<UserMutation> mutations = new ArrayList<>();
        // Ready mutations in creation order, each with its conversation's UUID.
        try (Cursor c = query("SELECT m._id, m.stream, m.event, m.type, m.target, m.sequence, s.stream_id FROM mutations m"
                + " JOIN streams s ON s._id = m.stream WHERE m.sequence IS NOT NULL ORDER BY m._id")) {
            while (c.moveToNext()) {
                UserMutation mutation = mutation(c);
                mutation.setSequence(c.getInt(5));
                mutation.setStreamId(UUID.fromString(c.getString(6)));
                mutations.add(mutation);
            }
        }
        return mutations;
    }

    @Override
    public void deleteMutation(UserMutation mutation) {
        getWritableDatabase().delete("mutations", "_id = ?", args(mutation.getDatabaseId()));
    }

    @Override
    public void saveMarks(UUID streamId, List<UserMutation> mutations) {
        SQLiteDatabase db = getWritableDatabase();
        Long stream = rowOf(streamId.toString());
        // Marks the server reports, for any user; setMark keeps each one from moving down.
        for (UserMutation mutation : mutations) setMark(db, stream, mutation.getUserId(), mutation.getType(), mutation.getSequence());
        changed.set(true);
    }

    @Override
    public Iterable<SyncRecord> getSyncRecords(SyncRecord.Type type, Iterable<UUID> conversationIds) {
        List<SyncRecord> records = new ArrayList<>();
        for (UUID id : conversationIds) {
            // Only conversations that are not deleted and have a mutation sequence above 0 get a
            // record, covering 1 up to that sequence.
            Integer max = intOf("SELECT mutation_sequence FROM streams WHERE stream_id = ? AND deleted = 0 AND mutation_sequence > 0", id);
            if (max == null) continue;
            SyncRecord record = new SyncRecord();
            record.type = type;
            record.conversationId = id;
            record.minSequence = 1;
            record.maxSequence = max;
            // Keyed by the type's ordinal, so the enum's order is part of the stored format;
            // syncedStart is 1 whenever an end is stored.
            record.syncedEnd = intOf("SELECT synced_end FROM sync_records WHERE type = ? AND stream_id = ?", type.ordinal(), id);
            record.syncedStart = record.syncedEnd == null ? null : 1;
            records.add(record);
        }
        return records;
    }

    @Override
    public Set<Integer> getSyncedSequences(SyncRecord.Type type, UUID conversationId, Integer from, Integer to) {
        Set<Integer> sequences = new HashSet<>();
        // Returns the held sequences outside [from, to): those below from, and those at to or
        // above.
        try (Cursor c = query("SELECT sequence FROM synced_sequences WHERE type = ? AND stream_id = ? AND (sequence < ? OR sequence >= ?)",
                type.ordinal(), conversationId, from, to)) {
            while (c.moveToNext()) sequences.add(c.getInt(0));
        }
        return sequences;
    }

    /**
     * Held sequences that continue the run from 1 extend it; the others are kept one by one.
     */
    @Override
    public void addSyncedSequences(SyncRecord.Type type, UUID conversationId, Collection<Integer> sequences) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // end is the first sequence that the run from 1 doesn't cover; with no record it is 1.
            Integer stored = intOf("SELECT synced_end FROM sync_records WHERE type = ? AND stream_id = ?", type.ordinal(), conversationId);
            int end = stored == null ? 1 : stored;
            for (int sequence : sequences) {
                // Sequences below end are already covered and are skipped.
                if (sequence >= end) db.execSQL("INSERT OR IGNORE INTO synced_sequences VALUES (?, ?, ?)", new Object[]{type.ordinal(), conversationId.toString(), sequence});
            }
            while (db.delete("synced_sequences", "type = ? AND stream_id = ? AND sequence = ?", args(type.ordinal(), conversationId, end)) > 0) end++;
            // The loop before this pulls the run forward: with end 4 and sequences {4, 5, 7}, rows
            // 4 and 5 are deleted and end becomes 6, while 7 stays as a single row. The new end
            // then replaces the old one.
            db.execSQL("INSERT OR REPLACE INTO sync_records VALUES (?, ?, ?)", new Object[]{type.ordinal(), conversationId.toString(), end});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // --- the sync state

    @Override
    public String getValue(String key) {
        try (Cursor c = query("SELECT value FROM keyed_values WHERE key = ?", key)) {
            // Null when the key has no value.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public void putValue(String key, String value) {
        // A null value deletes the key.
        if (value == null) {
            getWritableDatabase().delete("keyed_values", "key = ?", args(key));
        } else {
            getWritableDatabase().execSQL("INSERT OR REPLACE INTO keyed_values VALUES (?, ?)", new Object[]{key, value});
        }
    }

    // --- what the public API reads and writes

    public boolean hasConversation(String conversationId) {
        // True for deleted conversations too, as their rows remain.
        return rowOf(conversationId) != null;
    }

    public boolean isDeleted(String conversationId) {
        return longOf("SELECT _id FROM streams WHERE stream_id = ? AND deleted = 1", conversationId) != null;
    }

    public Collection<UUID> getConversationIds() {
        List<UUID> ids = new ArrayList<>();
        // Deleted conversations are left out.
        for (SyncStream stream : getStreams()) ids.add(stream.getStreamId());
        return ids;
    }

    public Collection<String> getPendingConversationIds() {
        Set<String> ids = new HashSet<>();
        // A set, so a conversation with several pending messages appears once.
        for (PendingEvent event : getPendingEvents()) ids.add(event.getEvent().getConversationId());
        return ids;
    }

    /**
     * A message of the user, pending until the sync posts it; a part larger than MAX_INLINE_SIZE
     * waits in a content file. A conversation that isn't stored, or is deleted, takes none.
     */
    public boolean addPendingEvent(String conversationId, UUID clientId, List<MessagePart> parts, PushNotificationPayload push) throws IOException {
        // Deleted conversations take no new messages.
        Long stream = longOf("SELECT _id FROM streams WHERE stream_id = ? AND deleted = 0", conversationId);
        if (stream == null) return false;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("stream", stream);
            values.put("client_id", clientId.toString());
            values.put("type", EventType.MESSAGE.getValue());
            values.put("sender", userId);
            values.put("push_title", push == null ? null : push.getTitle());
            values.put("push_text", push == null ? null : push.getText());
            // A client id that is already used throws, and the whole message rolls back.
            long event = db.insertOrThrow("events", null, values);
            for (MessagePart part : parts) {
                ContentValues partValues = new ContentValues();
                partValues.put("event", event);
                partValues.put("mime", part.getMimeType());
                partValues.put("size", part.getSize());
                byte[] data = part.getData();
                // Data of 2048 bytes stays inline; 2049 bytes go to a file under a new content id.
                if (data.length <= MAX_INLINE_SIZE) {
                    partValues.put("data", data);
                } else {
                    String contentId = UUID.randomUUID().toString();
                    File file = getContentFile(contentId);
                    // Written while the transaction is open. If writing fails, the rows roll back
                    // and the file is left for cleanUpContent, since no part names it.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    }
                    partValues.put("content_id", contentId);
                    partValues.put("file", file.getPath());
                }
                db.insert("parts", null, partValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only after the commit.
        changed.set(true);
        return true;
    }

    /**
     * Another user's message read here moves the user's READ (and DELIVERED) mark up to it.
     */
    public void markRead(UUID clientId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try (Cursor c = query("SELECT _id, stream, sequence, sender FROM events WHERE client_id = ?", clientId)) {
            // Nothing to mark for an unknown, still pending or own message; returning here ends
            // the transaction without writing.
            if (!c.moveToFirst() || c.isNull(2) || userId.equals(c.getString(3))) return;
            // DELIVERED first, so a message that is read is also delivered.
            markOwn(db, c.getLong(1), c.getLong(0), c.getInt(2), MutationType.DELIVERED);
            markOwn(db, c.getLong(1), c.getLong(0), c.getInt(2), MutationType.READ);
            db.setTransactionSuccessful();
            changed.set(true);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A conversation's messages in order: those the server took by sequence, then the pending ones
     * as they were sent. The sender has read a message; each other participant has it pending
     * until the server takes it, then sent, delivered or read as that participant's marks reach it.
     */
    public List<Message> getMessages(Messenger messenger, String conversationId) {
        Long stream = rowOf(conversationId);
        List<Message> messages = new ArrayList<>();
        if (stream == null) return messages;
        // One slot per mark type, indexed by the type's value; a participant without a mark has 0
        // there. Marks of users who are not in the participant list are ignored.
        Map<String, int[]> marks = new LinkedHashMap<>();
        try (Cursor c = query("SELECT user_id FROM participants WHERE stream = ?", stream)) {
            while (c.moveToNext()) marks.put(c.getString(0), new int[3]);
        }
        try (Cursor c = query("SELECT user_id, type, sequence FROM marks WHERE stream = ?", stream)) {
            while (c.moveToNext()) {
                if (marks.containsKey(c.getString(0))) marks.get(c.getString(0))[c.getInt(1)] = c.getInt(2);
            }
        }
        // Sequenced events sort first, by sequence, since sequence IS NULL is 0 for them; pending
        // ones follow by row id.
        try (Cursor c = query("SELECT _id, client_id, sequence, sender, sent_at FROM events WHERE stream = ? AND type = ?"
                + " ORDER BY sequence IS NULL, sequence, _id", stream, EventType.MESSAGE.getValue())) {
            while (c.moveToNext()) {
                Map<Identity, Message.RecipientStatus> statuses = new HashMap<>();
                for (Map.Entry<String, int[]> participant : marks.entrySet()) {
                    Message.RecipientStatus status;
                    // The sender has always read their own message.
                    if (participant.getKey().equals(c.getString(3))) {
                        status = Message.RecipientStatus.READ;
                    } else if (c.isNull(2)) {
                        status = Message.RecipientStatus.PENDING;
                    } else if (participant.getValue()[MutationType.READ.getValue()] >= c.getInt(2)) {
                        status = Message.RecipientStatus.READ;
                    } else if (participant.getValue()[MutationType.DELIVERED.getValue()] >= c.getInt(2)) {
                        status = Message.RecipientStatus.DELIVERED;
                    } else {
                        status = Message.RecipientStatus.SENT;
                    }
                    statuses.put(new Identity(participant.getKey()), status);
                }
                // Parts are built for the app; a pending message has no sent time, and the options
                // are null.
                messages.add(new Message(messenger, Uri.parse("layer:///messages/" + c.getString(1)), null, parts(c.getLong(0), null),
                        new Identity(c.getString(3)), c.isNull(4) ? null : new Date(c.getLong(4)), statuses));
            }
        }
        return messages;
    }
}
