package com.calroto.transport.response;

import com.calroto.transport.io.UuidUtils;
import com.calroto.transport.thrift.sync.SyncUserMutation;

import java.util.UUID;

/**
 * A user's mutation as the SDK keeps it, built from the wire mutation. One the user made here also
 * knows its stored row, its stream's row and the stored event it reaches to, until it has gone to
 * the server.
 */
public class UserMutation extends SyncUserMutation {
    private Long databaseId;
    private Long streamRowId;
    private Long eventId;

    /**
     * Wraps a mutation received from the wire; the three local ids stay null.
     */
    public UserMutation(SyncUserMutation mutation) {
        super(mutation);
    }

    /**
     * For a mutation made on this device. The wire fields keep their defaults until set, for
     * example through setStreamId.
     */
    public UserMutation(Long databaseId, Long streamRowId, Long eventId) {
        this.databaseId = databaseId;
        this.streamRowId = streamRowId;
        this.eventId = eventId;
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    public Long getStreamRowId() {
        return streamRowId;
    }

    public Long getEventId() {
        return eventId;
    }

    /**
     * The wire mutation holds the stream id as bytes, so the UUID is converted here.
     */
    public void setStreamId(UUID streamId) {
        setStreamIdBytes(UuidUtils.toBytes(streamId));
    }
}
