package com.calroto.transport.response;

import com.calroto.transport.thrift.sync.Stream;

/**
 * A stream as the SDK keeps it, built from the wire stream.
 */
public class SyncStream extends Stream {

    public SyncStream(Stream stream) {
        super(stream);
    }
}
