package com.calroto.sdk.internal.messaging.model;

import com.calroto.transport.response.EventRecord;

/**
 * An event that the user made and the server has not taken yet, such as a message sent offline.
 */
public class PendingEvent {
    /**
     * Kept as given, so changes made to the record later show through getEvent.
     */
    private final EventRecord event;

    public PendingEvent(EventRecord event) {
        this.event = event;
    }

    public EventRecord getEvent() {
        return event;
    }

    /**
     * The stored row of the event's stream.
     */
    public Long getStreamRowId() {
        return event.getStreamDatabaseId();
    }
}
