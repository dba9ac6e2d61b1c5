/*
 * Checks ContentDownloader's three transfer calls against a MockWebServer that replays queued
 * responses in order. getResumeOffset asks how much of an upload the server holds, downloadRange
 * fetches from an offset, and uploadFile sends the rest of a file with progress. Each test queues
 * exactly the responses its calls consume and then inspects the recorded requests.
 */
package com.calroto.sdk.internal.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.calroto.sdk.exceptions.LayerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** OkHttp 2 takes the Android platform it finds on the classpath, so it runs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * One downloader, built with a user-agent string, serves every call in a test.
     */
    private final ContentDownloader downloader = new ContentDownloader("test-agent");
    private String url;

    @Before
    public void start() throws Exception {
        server.start();
        // The URL is read only after start, once the mock server's port is known.
        url = server.url("/content/1").toString();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void resumeOffsetFollowsTheServersRange() throws Exception {
        // Five responses for five calls, consumed in order: a 308 with a Range header, a 308
        // without, a 200, a 404 and a 403.
        server.enqueue(new MockResponse().setResponseCode(308).setHeader("Range", "bytes=0-1023"));
        server.enqueue(new MockResponse().setResponseCode(308));
        server.enqueue(new MockResponse().setResponseCode(200));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(403));

        assertEquals(1024L, downloader.getResumeOffset(url, 5000));
        RecordedRequest request = server.takeRequest();
        assertEquals("PUT", request.getMethod());
        assertEquals("bytes */5000", request.getHeader("Content-Range"));
        // A 308 without Range means nothing is held, so the offset is 0. A 200 means the upload is
        // complete, so the offset is the full 5000.
        assertEquals(0L, downloader.getResumeOffset(url, 5000));
        assertEquals(5000L, downloader.getResumeOffset(url, 5000));
        // 404 and 403 are not offsets but errors, mapped to CONTENT_NOT_FOUND and UNAUTHORIZED
        // respectively.
        for (LayerException.Type expected : new LayerException.Type[]{LayerException.Type.CONTENT_NOT_FOUND, LayerException.Type.UNAUTHORIZED}) {
            try {
                downloader.getResumeOffset(url, 5000);
                fail();
            } catch (LayerException e) {
                assertEquals(expected, e.getType());
            }
        }
    }

    @Test
    public void downloadsFromTheOffsetOn() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(206).setBody("resumed"));
        server.enqueue(new MockResponse().setBody("whole"));
        List<String> bodies = new ArrayList<>();

        // Offset 100 of a 500-byte item asks for bytes=100-499, the last index being the size
        // minus one. Offset 0 sends no Range header and takes the whole body.
        downloader.downloadRange(url, 500, 100, body -> bodies.add(body.string()));
        downloader.downloadRange(url, 500, 0, body -> bodies.add(body.string()));
        assertEquals(Arrays.asList("resumed", "whole"), bodies);
        assertEquals("bytes=100-499", server.takeRequest().getHeader("Range"));
        assertNull(server.takeRequest().getHeader("Range"));
    }

    @Test
    public void uploadsTheRestOfTheFileAndCountsProgressFromTheOffset() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "0123456789".getBytes());
        server.enqueue(new MockResponse().setResponseCode(201));
        List<Long> progress = new ArrayList<>();

        // Offset 4 of the 10-byte file sends bytes 4 through 9, the six characters 456789, and
        // every progress report gives the full 10 as the total.
        downloader.uploadFile(url, file, "text/plain", 4, (done, total) -> {
            assertEquals(10L, total);
            progress.add(done);
        });
        RecordedRequest request = server.takeRequest();
        assertEquals("bytes 4-9/10", request.getHeader("Content-Range"));
        assertArrayEquals("456789".getBytes(), request.getBody().readByteArray());
        // Progress counts from the offset rather than from zero: the last report is the full 10,
        // and even the first is past 4.
        assertEquals(Long.valueOf(10), progress.get(progress.size() - 1));
        assertTrue(progress.get(0) > 4);
    }
}
