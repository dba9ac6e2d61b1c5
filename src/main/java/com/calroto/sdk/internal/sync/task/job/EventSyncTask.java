package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.internal.content.ContentDownloader;
import com.calroto.sdk.internal.messaging.model.PendingEvent;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;
import com.calroto.transport.thrift.sync.Event;
import com.calroto.transport.thrift.sync.MessagePart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts the user's pending events of a stream: the content of their large parts goes up first
 * (resumed where an earlier upload stopped), then the events, which the server answers with their
 * sequences and times, after the events that came since fromSequence. All of it is stored.
 */
public class EventSyncTask extends Task<Void> {
    private final SyncStream stream;
    private final List<PendingEvent> events;
    private final Long fromSequence;
    private final TransportClient client;
    private final SyncStore store;

    public EventSyncTask(SyncStream stream, List<PendingEvent> events, Long fromSequence, TransportClient client, SyncStore store) {
        this.stream = stream;
        this.events = events;
        this.fromSequence = fromSequence;
        this.client = client;
        this.store = store;
    }

    @Override
    protected Void execute() throws Exception {
        ContentDownloader uploader = new ContentDownloader(client.getHeaders().getUserAgent());
        List<Event> posted = new ArrayList<>();
        for (PendingEvent pending : events) {
            for (MessagePart part : pending.getEvent().getParts()) {
                // Parts without a content id have nothing to upload.
                if (!part.isSetContentId()) continue;
                String url = client.getContentUrl(part.getContentId());
                File file = store.getContentFile(part.getContentId());
                // The server reports how much of the file it already holds. Uploading starts there
                // and is skipped once the file is complete. For example, a 10000-byte file at
                // offset 4000 sends bytes from 4000 on; at offset 10000 nothing is sent.
                long offset = uploader.getResumeOffset(url, file.length());
                if (offset < file.length()) uploader.uploadFile(url, file, part.getMimeType(), offset, null);
            }
            // All uploads for every event run before the single post, so a failed upload throws
            // before anything is posted.
            posted.add(new Event(pending.getEvent()));
        }
        String token = client.getHeaders().getToken();
        String streamId = stream.getStreamId().toString();
        // A null fromSequence is sent as -1.
        int from = fromSequence == null ? -1 : fromSequence.intValue();
        MessageSyncTask.save(client, store, stream, client.sync(sync -> sync.postEvents(token, streamId, posted, from)).getEvents());
        return null;
    }
}
