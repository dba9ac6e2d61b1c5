package com.calroto.transport.response;

import com.calroto.transport.thrift.sync.SyncUserMutation;

/**
 * A user's mutation as the SDK keeps it, built from the wire mutation.
 */
public class UserMutation extends SyncUserMutation {

    public UserMutation(SyncUserMutation mutation) {
        super(mutation);
    }
}
