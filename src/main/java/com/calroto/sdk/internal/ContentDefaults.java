package com.calroto.sdk.internal;

/**
 * The mime types whose content the SDK keeps in its cache unless told otherwise.
 */
public final class ContentDefaults {
    /**
     * The same type that newMessagePart makes.
     */
    public static final String[] TYPES = {"text/plain"};

    private ContentDefaults() {
    }
}
