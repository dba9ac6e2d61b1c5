/*
 * Holds one service-neutral error: a TransportErrorCode, a message and an optional string detail
 * map. Three factories each take an identity, policy or sync error struct and map its
 * service-specific code through the matching TransportErrorCode converter. They return null for a
 * null struct, which lets callers pass optional error fields straight through.
 */
package com.calroto.transport.response;

import java.util.Map;

public class TransportError {
    final TransportErrorCode code;
    final String message;
    /**
     * No getter exposes this map; it can be seen only through toString.
     */
    final Map<String, String> details;

    /**
     * The details map is stored as given, with no copy, and may be null for errors that sent none.
     */
    protected TransportError(TransportErrorCode code, String message, Map<String, String> details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public static TransportError fromIdentityError(com.calroto.transport.thrift.identity.Error error) {
        // A null error yields null, not an error with an empty code.
        if (error == null) return null;
        return new TransportError(TransportErrorCode.fromIdentityErrorCode(error.getCode()), error.getMessage(), error.details);
    }

    public static TransportError fromPolicyError(com.calroto.transport.thrift.policy.Error error) {
        if (error == null) return null;
        return new TransportError(TransportErrorCode.fromPolicyErrorCode(error.getCode()), error.getMessage(), error.getDetails());
    }

    public static TransportError fromSyncError(com.calroto.transport.thrift.sync.Error error) {
        if (error == null) return null;
        return new TransportError(TransportErrorCode.fromSyncErrorCode(error.getCode()), error.getMessage(), error.getDetails());
    }

    public TransportErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }


    @Override
    public String toString() {
        return "TransportError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", details=" + details +
                '}';
    }
}
