package com.calroto.transport.response;

/**
 * The service whose reply, or failure to reply, a TransportException tells of.
 */
public enum ResponseType {
    IDENTITY,
    POLICY,
    /**
     * Every failure that TransportClient.sync reports carries SYNC.
     */
    SYNC
}
