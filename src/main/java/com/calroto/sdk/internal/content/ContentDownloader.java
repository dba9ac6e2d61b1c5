package com.calroto.sdk.internal.content;

import com.c.a.aa;
import com.c.a.ab;
import com.c.a.ac;
import com.c.a.h_2;
import com.c.a.o;
import com.c.a.w;
import com.c.a.x;
import com.c.a.y;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.logging.Log;
import com.calroto.sdk.internal.sync.progress.ProgressOutputStream;
import com.calroto.transport.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class ContentDownloader {
    private static final Log.Logger LOG = Log.getLogger(ContentDownloader.class);

    private final Object lock = new Object();
    private final x httpClient;
    private final String userAgent;
    private volatile boolean cancelled = false;

    public ContentDownloader(String userAgent) {
        this.userAgent = userAgent;

        // HTTP client setup
        httpClient = new x();
        httpClient.a(30000L, TimeUnit.MILLISECONDS);
        httpClient.b(30000L, TimeUnit.MILLISECONDS);
        httpClient.c(20000L, TimeUnit.MILLISECONDS);
        httpClient.a((com.c.a.f_2) null);

        httpClient.a(Arrays.asList(y.HTTP_1_1));

        httpClient.a(false);
        httpClient.r().a(20);
        httpClient.r().b(20);
    }

    /*
     * HTTP Requests
     */

    protected aa.a_2 newRequest(String url) {
        return new aa.a_2()
                .b("User-Agent", getUserAgent())
                .a(LOG)
                .a(url);
    }

    protected String getUserAgent() {
        return userAgent;
    }

    protected void checkResponse(ac response, int[] statusCodes) {
        int code = response.c();

        // A listed status code returns at once; any other code throws a LayerException whose type
        // depends on the code.
        for (int expected : statusCodes) if (expected == code) return;

        String message = response.e();
        switch (code) {
            case 401: // Unauthorized
            case 403: // Forbidden
                throw new LayerException(LayerException.Type.UNAUTHORIZED, "Server responded: " + message);
            case 404: // Not Found
                throw new LayerException(LayerException.Type.CONTENT_NOT_FOUND, "Server responded: " + message);
            default:
                throw new LayerException(LayerException.Type.UNKNOWN, "Server responded: " + message);
        }
    }

    /*
     * Functional API
     */

    public long getResumeOffset(String urlString, long contentLength) throws IOException {
        aa request = newRequest(urlString)
                .b("Content-Length", "0")
                .b("Content-Range", "bytes */" + contentLength)
                .b((ab) null)
                .b();
        h_2 call = httpClient.a(request);
        try {
            ac response = call.a();
            try {
                checkResponse(response, new int[]{200, 206, 308});

                // 200 or 206 means the server already holds the whole content, so nothing is left
                // to send.
                if (response.c() != 308) return contentLength; // complete

                // Resume at 1st byte after previous range
                String range = response.a("Range");
                // A 308 with no Range header means no bytes were stored, so resuming starts at
                // zero.
                if (range == null) return 0L; // none
                // A Range header of "bytes=0-1023" splits to "1023", giving a resume offset of
                // 1024.
                return Long.parseLong(range.split("-")[1]) + 1L;
            } finally {
                // The response body is closed even when checkResponse throws, so the connection is
                // not left open.
                if (response != null && response.h() != null) {
                    response.h().close();
                }
            }
        } finally {
            // The call is only ended here if it is not already finished, whether the request
            // succeeded or threw.
            if (call != null && !call.d()) {
                call.c(); // Close HTTP request
            }
        }
    }

    public void downloadRange(String urlString, long length, long offset, ResponseConsumer consumer) throws IOException {
        // Once cancel has run, later downloads and uploads return without sending a request.
        if (cancelled) return;

        aa.a_2 builder = newRequest(urlString);
        // The Range header is only sent for a non-zero offset; offset 100 with length 500 asks for
        // "bytes=100-499".
        if (offset > 0) builder.b("Range", "bytes=" + offset + "-" + (length - 1));
        aa request = builder.a().b();
        h_2 call = httpClient.a(request);
        try {
            ac response = call.a();
            try {
                checkResponse(response, new int[]{200, 206});
                consumer.consume(response.h());
            } finally {
                if (response != null && response.h() != null) {
                    response.h().close();
                }
            }
        } finally {
            if (call != null && !call.d()) {
                call.c(); // Close HTTP request
            }
        }
    }

    public void uploadFile(String urlString, File file, String mimeType, long offset, ProgressOutputStream.ProgressListener progressListener) throws IOException {
        if (cancelled) return;

        aa.a_2 builder = newRequest(urlString);
        // For a 1000-byte file resumed at 400 this sends "bytes 400-999/1000", matching the byte
        // count the body writes.
        if (offset > 0) builder.b("Content-Range", "bytes " + offset + "-" + (file.length() - 1) + "/" + file.length());
        aa request = builder
                .b(new FileRequestBody(file, mimeType, offset, progressListener))
                .b();
        h_2 call = httpClient.a(request);
        try {
            ac response = call.a();
            try {
                checkResponse(response, new int[]{200, 201});
            } finally {
                if (response != null && response.h() != null) {
                    response.h().close();
                }
            }
        } finally {
            if (call != null && !call.d()) {
                call.c(); // Close HTTP request
            }
        }
    }

    /**
     * The flag is volatile so download and upload threads see it without taking the lock.
     */
    public void cancel() {
        synchronized (lock) {
            this.cancelled = true;
            httpClient.a(LOG);
            o connection = httpClient.m();
            if (connection != null) connection.d();
        }
    }

    public interface ResponseConsumer {
        void consume(com.c.a.b_2 source) throws IOException;
    }

    private static class FileRequestBody extends ab {
        private final File file;
        private final w contentType;
        private final long offset;
        private final ProgressOutputStream.ProgressListener listener;

        public FileRequestBody(File file, String mimeType, long offset, ProgressOutputStream.ProgressListener listener) {
            this.file = file;
            this.contentType = w.a(mimeType);
            this.offset = offset;
            this.listener = listener;
        }

        @Override
        public long a() {
            // Only the bytes past the offset are written to the sink, not the whole file
            return file.length() - offset;
        }

        @Override
        public void a(d.d_2 media) throws IOException {
            OutputStream sink = media.d();
            InputStream source = null;
            try {
                source = new FileInputStream(file);

                // In order to resume the upload from the given offset, we need to skip ahead to that point ourselves
                long skipped = 0;
                if (offset > 0) {
                    // skip may return fewer bytes than asked for, so it loops until the whole
                    // offset has been passed.
                    do {
                        skipped += source.skip(offset - skipped);
                    } while (skipped < offset);
                }

                byte[] buffer = new byte[32 * 1024];
                // The progress stream is given the full file length and the offset, so progress
                // counts from the resume point and not from zero.
                IoUtils.copy(source, new ProgressOutputStream(sink, file.length(), offset, listener), buffer);
                sink.flush();
            } finally {
                // The file stream is closed even when skipping or copying throws.
                if (source != null) {
                    source.close();
                }
            }
        }

        @Override
        public w b() {
            return contentType;
        }
    }
}
