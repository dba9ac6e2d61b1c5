package com.calroto.sdk.internal.sync.progress;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes every write on to the sink and then tells the listener how many bytes of the total are
 * done, counting from the offset at which the transfer resumed.
 */
public class ProgressOutputStream extends OutputStream {
    private final OutputStream sink;
    private final long total;
    private final ProgressListener listener;
    private long done;

    public ProgressOutputStream(OutputStream sink, long total, long offset, ProgressListener listener) {
        this.sink = sink;
        this.total = total;
        // Counting starts at the offset: after 100 bytes past an offset of 500, the listener hears
        // 600 of 1000.
        this.done = offset;
        this.listener = listener;
    }

    @Override
    public void write(int b) throws IOException {
        // The listener is told only after the sink took the bytes; a write that throws reports
        // nothing.
        sink.write(b);
        progress(1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        sink.write(buffer, offset, count);
        progress(count);
    }

    @Override
    public void flush() throws IOException {
        sink.flush();
    }

    @Override
    public void close() throws IOException {
        sink.close();
    }

    private void progress(int count) {
        done += count;
        // With no listener the count still goes on.
        if (listener != null) listener.onProgress(done, total);
    }

    public interface ProgressListener {
        void onProgress(long done, long total);
    }
}
