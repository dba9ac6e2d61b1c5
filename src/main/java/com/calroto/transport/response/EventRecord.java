package com.calroto.transport.response;

import com.calroto.transport.io.UuidUtils;
import com.calroto.transport.thrift.sync.Event;

import java.util.UUID;

/**
 * Extends the wire event with local storage keys and a stream UUID that are not part of the wire
 * form. The client id is kept as bytes in the parent and turned into a UUID on access.
 */
public class EventRecord extends Event {

    private Long databaseId;
    private Long streamDatabaseId;
    private UUID streamId;

    public EventRecord() {
        // The cast picks the Long constructor; a bare null would be ambiguous between the Event
        // and Long overloads.
        this((Long) null);
    }

    public EventRecord(Event event) {
        this(null, event);
    }

    public EventRecord(Long databaseId) {
        this.databaseId = databaseId;
    }

    public EventRecord(Long databaseId, Event event) {
        super(event);
        this.databaseId = databaseId;
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public void setStreamId(UUID streamId) {
        this.streamId = streamId;
    }

    public Long getStreamDatabaseId() {
        return streamDatabaseId;
    }

    public void setStreamDatabaseId(Long streamDatabaseId) {
        this.streamDatabaseId = streamDatabaseId;
    }

    /**
     * Null clears the stored bytes instead of being passed to the byte conversion.
     */
    public void setClientId(UUID clientId) {
        setClientIdBytes(clientId == null ? null : UuidUtils.toBytes(clientId));
    }

    public UUID getStreamId() {
        return streamId;
    }

    /**
     * Returns null when the parent has no client id set, so toString and equals never convert
     * absent bytes.
     */
    public UUID getClientId() {
        return isSetClientIdBytes() ? UuidUtils.fromBytes(getClientIdBytes()) : null;
    }

    /**
     * Two records with the same event content but different storage keys or stream ids are not
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventRecord)) return false;
        if (!super.equals(o)) return false;

        EventRecord that = (EventRecord) o;

        if (databaseId != null ? !databaseId.equals(that.databaseId) : that.databaseId != null)
            return false;
        if (streamDatabaseId != null ? !streamDatabaseId.equals(that.streamDatabaseId) : that.streamDatabaseId != null)
            return false;
        if (streamId != null ? !streamId.equals(that.streamId) : that.streamId != null)
            return false;
        return true;
    }

    /**
     * Uses the same three fields as equals, so records can serve as hash keys.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (databaseId != null ? databaseId.hashCode() : 0);
        result = 31 * result + (streamDatabaseId != null ? streamDatabaseId.hashCode() : 0);
        result = 31 * result + (streamId != null ? streamId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Event{");
        sb.append("mDatabaseId=").append(databaseId);
        sb.append(", clientId=").append(getClientId() != null ? getClientId().toString() : "null");
        sb.append(", mStreamDatabaseId=").append(streamDatabaseId);
        sb.append(", mStreamId=").append(streamId);
        sb.append('}');
        sb.append(" extends ").append(super.toString());
        return sb.toString();
    }
}
