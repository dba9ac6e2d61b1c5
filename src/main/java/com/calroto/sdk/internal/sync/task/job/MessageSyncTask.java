/*
 * Fetches a stream's events from the server in pages of up to PAGE_SIZE sequences and stores them.
 * execute covers the range after the newest stored sequence. fetch and save are static and
 * package-visible, so other sync tasks can use them to bring any range or to store events the
 * server returned. save also downloads part content into files the store supplies.
 */
package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.internal.content.ContentDownloader;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.io.IoUtils;
import com.calroto.transport.response.EventRecord;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;
import com.calroto.transport.response.TransportException;
import com.calroto.transport.thrift.sync.MessagePart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Brings a stream's events past the newest one stored. A stream new to the store starts at its last
 * event; the historic sync brings the ones before.
 */
public class MessageSyncTask extends Task<Void> {
    /**
     * The largest number of sequences asked for in one call, so a range is split into inclusive
     * windows of at most 100.
     */
    static final int PAGE_SIZE = 100;

    private final TransportClient client;
    private final SyncStore store;
    private final SyncStream stream;

    public MessageSyncTask(TransportClient client, SyncStore store, SyncStream stream) {
        this.client = client;
        this.store = store;
        this.stream = stream;
    }

    @Override
    protected Void execute() throws Exception {
        Integer newest = store.getNewestSequence(stream.getStreamId());
        int last = stream.getLastSequence();
        // With nothing stored, from starts at last, so only the final event is fetched. With
        // newest 250 and last 430, the windows are 251–350 and 351–430, and when newest equals
        // last the loop does not run.
        for (int from = newest == null ? last : newest + 1; from <= last; from += PAGE_SIZE) {
            fetch(client, store, stream, from, Math.min(last, from + PAGE_SIZE - 1));
        }
        return null;
    }

    static void fetch(TransportClient client, SyncStore store, SyncStream stream, int from, int to) throws TransportException, IOException {
        String token = client.getHeaders().getToken();
        String streamId = stream.getStreamId().toString();
        save(client, store, stream, client.sync(sync -> sync.getEvents(token, streamId, from, to)).getEvents());
    }

    /**
     * Stores events as the server answered them, and downloads the content of their parts where
     * the content cache takes it.
     */
    static void save(TransportClient client, SyncStore store, SyncStream stream, List<EventRecord> events) throws IOException {
        if (events == null || events.isEmpty()) return;
        store.saveEvents(stream, events);
        for (EventRecord event : events) {
            if (!event.isSetParts()) continue;
            for (MessagePart part : event.getParts()) {
                if (!part.isSetContentId() || !store.takesContent(part.getMimeType(), part.getSize())) continue;
                File file = store.getContentFile(part.getContentId());
                // The file is written from its start and closed even when the download throws, and
                // saveContentFile runs only after the download completes.
                try (OutputStream out = new FileOutputStream(file)) {
                    new ContentDownloader(client.getHeaders().getUserAgent())
                            .downloadRange(client.getContentUrl(part.getContentId()), part.getSize(), 0, body -> IoUtils.copy(body.byteStream(), out));
                }
                store.saveContentFile(part.getContentId(), file);
            }
        }
    }
}
