/*
 * Moves content over HTTP with one shared OkHttp client: ranged or whole downloads, resumable file
 * uploads by PUT, and a query asking the server how many bytes of an upload it already holds.
 * Every request is built by newRequest, which sets the User-Agent and tags the request with LOG,
 * so cancel can abort all of them at once by that tag. Each call runs synchronously on the
 * caller's thread. Its response passes through checkResponse, which turns unexpected status codes
 * into LayerException. The body is then closed and the call cancelled. A cancelled flag stops
 * later downloads and uploads from starting.
 */
package com.calroto.sdk.internal.content;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.logging.Log;
import com.calroto.sdk.internal.sync.progress.ProgressOutputStream;
import com.calroto.transport.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class ContentDownloader {
    private static final Log.Logger LOG = Log.getLogger(ContentDownloader.class);

    private final Object lock = new Object();
    private final OkHttpClient httpClient;
    private final String userAgent;
    /**
     * Set only by cancel and cleared nowhere in this class; downloadRange and uploadFile check it
     * only before building a request, and getResumeOffset does not check it at all.
     */
    private volatile boolean cancelled = false;

    public ContentDownloader(String userAgent) {
        this.userAgent = userAgent;

        // HTTP client setup
        httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(30000L, TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(20000L, TimeUnit.MILLISECONDS);
        // No response cache, so every range query and download goes to the server.
        httpClient.setCache(null);

        httpClient.setProtocols(Arrays.asList(Protocol.HTTP_1_1));

        // 3xx responses, including the 308 that getResumeOffset expects, come back to the caller
        // as they are instead of being followed.
        httpClient.setFollowRedirects(false);
        httpClient.getDispatcher().setMaxRequests(20);
        httpClient.getDispatcher().setMaxRequestsPerHost(20);
    }

    /*
     * HTTP Requests
     */

    protected Request.Builder newRequest(String url) {
        // The LOG tag is what cancel passes to httpClient.cancel, so requests built here can be
        // aborted together.
        return new Request.Builder()
                .header("User-Agent", getUserAgent())
                .tag(LOG)
                .url(url);
    }

    protected String getUserAgent() {
        return userAgent;
    }

    /**
     * Returns quietly if the code is in statusCodes. Otherwise it throws, with 401 and 403 mapped
     * to UNAUTHORIZED, 404 to CONTENT_NOT_FOUND and anything else to UNKNOWN, each carrying the
     * server's reason phrase. With expected {200, 206}, a 404 response throws CONTENT_NOT_FOUND.
     */
    protected void checkResponse(Response response, int[] statusCodes) {
        int code = response.code();

        for (int expected : statusCodes) if (expected == code) return;

        String message = response.message();
        switch (code) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new LayerException(LayerException.Type.UNAUTHORIZED, "Server responded: " + message);
            case HttpURLConnection.HTTP_NOT_FOUND:
                throw new LayerException(LayerException.Type.CONTENT_NOT_FOUND, "Server responded: " + message);
            default:
                throw new LayerException(LayerException.Type.UNKNOWN, "Server responded: " + message);
        }
    }

    /*
     * Functional API
     */

    public long getResumeOffset(String urlString, long contentLength) throws IOException {
        Request request = newRequest(urlString)
                .header("Content-Length", "0")
                .header("Content-Range", "bytes */" + contentLength)
                .put(null)
                .build();
        Call call = httpClient.newCall(request);
        try {
            Response response = call.execute();
            try {
                // 200 or 206 means the upload is already complete; 308 means it is partial and the
                // Range header tells how far.
                checkResponse(response, new int[]{HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_PARTIAL, 308});

                if (response.code() != 308) return contentLength; // complete

                // Resume at 1st byte after previous range
                String range = response.header("Range");
                // A 308 without Range means the server holds nothing yet, so the upload restarts
                // at byte 0.
                if (range == null) return 0L; // none
                // Takes the end of the stored range and adds one: "bytes=0-999" splits to "999",
                // giving a resume offset of 1000.
                return Long.parseLong(range.split("-")[1]) + 1L;
            } finally {
                // Closing the body here releases the response even when checkResponse throws.
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        } finally {
            // Runs after the body is closed, on success and on failure alike.
            if (call != null && !call.isCanceled()) {
                call.cancel(); // Close HTTP request
            }
        }
    }

    /**
     * The consumer must finish reading before it returns, because the body is closed right
     * afterwards.
     */
    public void downloadRange(String urlString, long length, long offset, ResponseConsumer consumer) throws IOException {
        if (cancelled) return;

        Request.Builder builder = newRequest(urlString);
        // Only a non-zero offset sends a Range header, asking for the tail through byte length -
        // 1; length 1000 and offset 400 give "bytes=400-999". Offset 0 fetches the whole content.
        if (offset > 0) builder.header("Range", "bytes=" + offset + "-" + (length - 1));
        Request request = builder.get().build();
        Call call = httpClient.newCall(request);
        try {
            Response response = call.execute();
            try {
                // 206 answers the ranged request, 200 the unranged one.
                checkResponse(response, new int[]{HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_PARTIAL});
                consumer.consume(response.body());
            } finally {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        } finally {
            if (call != null && !call.isCanceled()) {
                call.cancel(); // Close HTTP request
            }
        }
    }

    /**
     * Sends the file from offset to its end with PUT; 200 or 201 counts as success.
     */
    public void uploadFile(String urlString, File file, String mimeType, long offset, ProgressOutputStream.ProgressListener progressListener) throws IOException {
        if (cancelled) return;

        Request.Builder builder = newRequest(urlString);
        // For a 1000-byte file and offset 400 this sends "bytes 400-999/1000", matching the 600
        // bytes FileRequestBody writes.
        if (offset > 0) builder.header("Content-Range", "bytes " + offset + "-" + (file.length() - 1) + "/" + file.length());
        Request request = builder
                .put(new FileRequestBody(file, mimeType, offset, progressListener))
                .build();
        Call call = httpClient.newCall(request);
        try {
            Response response = call.execute();
            try {
                checkResponse(response, new int[]{HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED});
            } finally {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        } finally {
            if (call != null && !call.isCanceled()) {
                call.cancel(); // Close HTTP request
            }
        }
    }

    /**
     * Sets the flag, aborts in-flight calls tagged with LOG, and evicts pooled connections so none
     * is reused after the abort.
     */
    public void cancel() {
        synchronized (lock) {
            this.cancelled = true;
            httpClient.cancel(LOG);
            ConnectionPool connection = httpClient.getConnectionPool();
            if (connection != null) connection.evictAll();
        }
    }

    /**
     * Receives the open body, which is closed as soon as consume returns or throws.
     */
    public interface ResponseConsumer {
        void consume(ResponseBody source) throws IOException;
    }

    private static class FileRequestBody extends RequestBody {
        private final File file;
        private final MediaType contentType;
        private final long offset;
        private final ProgressOutputStream.ProgressListener listener;

        public FileRequestBody(File file, String mimeType, long offset, ProgressOutputStream.ProgressListener listener) {
            this.file = file;
            this.contentType = MediaType.parse(mimeType);
            this.offset = offset;
            this.listener = listener;
        }

        @Override
        public long contentLength() {
            // Only the bytes past the offset are written to the sink, not the whole file
            return file.length() - offset;
        }

        /**
         * Opens the file afresh on each call, so writing the body twice reads it from the start
         * both times.
         */
        @Override
        public void writeTo(okio.BufferedSink media) throws IOException {
            OutputStream sink = media.outputStream();
            InputStream source = null;
            try {
                source = new FileInputStream(file);

                // In order to resume the upload from the given offset, we need to skip ahead to that point ourselves
                long skipped = 0;
                // skip may move fewer bytes than asked, so it loops until the whole offset has
                // been passed.
                if (offset > 0) {
                    do {
                        skipped += source.skip(offset - skipped);
                    } while (skipped < offset);
                }

                // Copies in 32 KiB chunks through a ProgressOutputStream given the full file
                // length, the offset and the listener.
                byte[] buffer = new byte[32 * 1024];
                IoUtils.copy(source, new ProgressOutputStream(sink, file.length(), offset, listener), buffer);
                // Flushes so the last chunk reaches OkHttp's sink before writeTo returns.
                sink.flush();
            } finally {
                // Only the file stream is closed here; the sink belongs to OkHttp and stays open.
                if (source != null) {
                    source.close();
                }
            }
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }
    }
}
