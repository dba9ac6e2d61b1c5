package com.calroto.sdk.exceptions;

/**
 * An error that the SDK reports to the app, of a type the app can act on; the cause, when there is
 * one, is the failure underneath.
 */
public class LayerException extends RuntimeException {
    /**
     * Fixed at construction; the cause may be null.
     */
    private final Type type;

    public LayerException(Type type, String message) {
        this(type, message, null);
    }

    public LayerException(Type type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * UNAUTHORIZED covers every refusal the server names, not only authentication failures.
     */
    public enum Type {
        UNAUTHORIZED,
        CONTENT_NOT_FOUND,
        UNKNOWN
    }
}
