package com.calroto.sdk.messaging;

import com.calroto.transport.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A part of a message: data of a mime type. The data of a large part is content that the server
 * keeps apart; a client holds it in a file once it has been downloaded.
 */
public class MessagePart {
    private final String mimeType;
    private final byte[] data;
    private final File file;
    private final long size;

    public MessagePart(String mimeType, byte[] data) {
        // A null array throws here on data.length; the size is always the array's length.
        this(mimeType, data, null, data.length);
    }

    /**
     * A part whose data is content held in the file, or not yet downloaded (null file).
     */
    public MessagePart(String mimeType, File file, long size) {
        this(mimeType, null, file, size);
    }

    private MessagePart(String mimeType, byte[] data, File file, long size) {
        this.mimeType = mimeType;
        this.data = data;
        this.file = file;
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Null while the part's content is not on this device.
     */
    public byte[] getData() {
        // Held bytes come back as they are, not copied. With neither bytes nor a file, null means
        // the content is not downloaded.
        if (data != null || file == null) return data;
        // The whole file is read into memory on each call; a file that can't be read gives null,
        // as if not downloaded.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The size is the one given at construction, so it is known even before the content is
     * downloaded.
     */
    public long getSize() {
        return size;
    }
}
