package com.calroto.transport.response;

import com.calroto.transport.io.UuidUtils;
import com.calroto.transport.thrift.sync.Stream;

import java.util.UUID;

/**
 * A stream as the SDK keeps it, built from the wire stream: a conversation, whose id is its stream
 * id.
 */
public class SyncStream extends Stream {

    public SyncStream(Stream stream) {
        super(stream);
    }

    public boolean hasStreamId() {
        return isSetStreamIdBytes();
    }

    /**
     * Call hasStreamId() first, since without stream id bytes there is nothing to convert.
     */
    public UUID getStreamId() {
        return UuidUtils.fromBytes(getStreamIdBytes());
    }

    public boolean hasLastSequence() {
        return isSetLastSequence();
    }
}
