package com.calroto.sdk.internal.sync;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncState;

/**
 * The listing of the user's streams goes a page at a time, and may stop and go on in a later sync;
 * the sync state keeps where.
 */
public final class Paging {
    static final String AFTER = "streams.after";
    static final String STARTED = "streams.started";
    /**
     * When the last listing that reached the end began: a stream that it didn't list is gone.
     */
    public static final String LISTED = "streams.listed";

    private Paging() {
    }

    public static final class Cursor {
        /**
         * The id of the last stream listed; null: the listing starts from the first.
         */
        public final String after;
        public final long startedAt;

        public Cursor(String after, long startedAt) {
            this.after = after;
            this.startedAt = startedAt;
        }

        /**
         * Where the last listing stopped, else a new listing that begins now.
         */
        public static Cursor load(SyncState state, long now) {
            String after = state.getValue(AFTER);
            // A resumed listing keeps the time its first page began, however many syncs it spans.
            return after == null ? new Cursor(null, now) : new Cursor(after, Long.parseLong(state.getValue(STARTED)));
        }

        /**
         * Keeps where the listing goes on; at its end (null) the listing is complete.
         */
        public void save(SyncState state, String next) {
            state.putValue(AFTER, next);
            // STARTED is kept only while a listing is under way, so load never reads it without
            // AFTER.
            state.putValue(STARTED, next == null ? null : String.valueOf(startedAt));
            // LISTED takes the start time, not the end time, so a stream saved while the listing
            // ran counts as present.
            if (next == null) state.putValue(LISTED, String.valueOf(startedAt));
        }
    }
}
