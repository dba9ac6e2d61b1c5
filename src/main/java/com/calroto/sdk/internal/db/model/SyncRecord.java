package com.calroto.sdk.internal.db.model;

import java.util.UUID;

/**
 * How much of a conversation's numbered records of one type the store holds: the server has
 * minSequence to maxSequence (null: none yet); syncedStart (inclusive) to syncedEnd (exclusive) are
 * all held (null: none in a row from the start), and the store knows any held beyond them.
 */
public class SyncRecord {
    public Type type;
    public UUID conversationId;
    public Integer minSequence;
    public Integer maxSequence;
    public Integer syncedStart;
    /**
     * Exclusive end: with syncedStart 3 and syncedEnd 7, sequences 3 to 6 are held.
     */
    public Integer syncedEnd;

    public enum Type {
        MUTATION
    }
}
