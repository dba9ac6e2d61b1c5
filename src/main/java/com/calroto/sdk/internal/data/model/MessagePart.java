package com.calroto.sdk.internal.data.model;

import android.net.Uri;

import java.io.File;

/**
 * The SDK's own record of a message part: its id and the file that holds its content, if any.
 */
public class MessagePart {
    private final Uri id;
    /**
     * May be null for a part with no file.
     */
    private final File file;

    public MessagePart(Uri id, File file) {
        this.id = id;
        this.file = file;
    }

    public Uri getId() {
        return id;
    }

    public File getFile() {
        return file;
    }
}
