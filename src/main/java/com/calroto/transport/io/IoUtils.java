package com.calroto.transport.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IoUtils Generic I/O helper methods
 */
public class IoUtils {
    /**
     * Copies an {@link InputStream} to an {@link OutputStream} using a 2k buffer and then closes the streams.
     *
     * @param inputStream input stream to read
     * @param outputStream output stream to write
     * @throws IOException
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        copyAndClose(inputStream, outputStream, new byte[2048]);
    }

    /**
     * Copies an {@link InputStream} to an {@link OutputStream} with a supplied buffer.
     *
     * @param inputStream input stream to read
     * @param outputStream output stream to write
     * @param buffer buffer to use for copying
     * @throws IOException
     */
    public static void copy(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        int read;
        // Stops on any non-positive count; for a blocking stream that only happens at end of
        // stream, but an empty buffer would also end the loop at once.
        while ((read = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Copies an {@link InputStream} to an {@link OutputStream} using the supplied buffer and then closes the streams.
     *
     * @param inputStream input stream to read
     * @param outputStream output stream to write
     * @param buffer buffer to use for copying
     * @throws IOException
     */
    public static void copyAndClose(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        // The streams are closed even when copying throws; if the input close throws, the output
        // is never closed.
        try {
            copy(inputStream, outputStream, buffer);
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

}
