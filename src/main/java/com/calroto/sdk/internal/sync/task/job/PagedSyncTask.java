package com.calroto.sdk.internal.sync.task.job;

import com.calroto.sdk.internal.sync.Paging;
import com.calroto.sdk.internal.sync.ProgressTracker;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncState;
import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.tasks.core.Task;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.response.TransportClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Lists the user's streams on the server from the cursor on, pageSize at a time, until the end of
 * the list or maxCount streams; the sync state keeps where the listing goes on. While it is part of
 * the historic sync, the streams listed are the total of its progress. Results: the streams
 * listed.
 */
public class PagedSyncTask extends Task<List<SyncStream>> {
    private final TransportClient client;
    private final SyncStore store;
    private final SyncState state;
    private final Config config;

    public PagedSyncTask(TransportClient client, SyncStore store, SyncState state, Config config) {
        this.client = client;
        this.store = store;
        this.state = state;
        this.config = config;
    }

    @Override
    protected List<SyncStream> execute() throws Exception {
        String token = client.getHeaders().getToken();
        List<SyncStream> listed = new ArrayList<>();
        String after = config.cursor.after;
        while (true) {
            // This never asks for more than remains under maxCount. With pageSize 50 and maxCount
            // 120, the limits are 50, 50 and then 20.
            int limit = Math.min(config.pageSize, config.maxCount - listed.size());
            String cursor = after;
            List<SyncStream> page = client.sync(sync -> sync.getStreams(token, cursor, limit)).getStreams();
            if (page == null) page = new ArrayList<>();
            for (SyncStream stream : page) {
                String id = stream.getStreamId().toString();
                // The cursor becomes the greatest id by string comparison, whatever the order
                // within the page.
                if (after == null || id.compareTo(after) > 0) after = id;
            }
            listed.addAll(page);
            // A page shorter than asked for means the list has ended. The cursor is cleared, so
            // the next listing starts from the beginning.
            if (page.size() < limit) {
                after = null;
                break;
            }
            // Stopping at maxCount keeps the cursor, so the next run continues after the greatest
            // id listed.
            if (listed.size() >= config.maxCount) break;
        }
        // The cursor is saved only after the loop. If a page fails, nothing is saved and the next
        // run repeats from the old cursor.
        config.cursor.save(state, after);
        // The total is all streams listed in this run, set only once listing finishes.
        if (config.historic) config.progress.get().setTotal(listed.size());
        return listed;
    }

    public static class Config {
        final int pageSize;
        final int maxCount;
        final Paging.Cursor cursor;
        final boolean historic;
        final AtomicReference<ProgressTracker> progress;

        public Config(int pageSize, int maxCount, Paging.Cursor cursor, boolean historic, AtomicReference<ProgressTracker> progress) {
            this.pageSize = pageSize;
            this.maxCount = maxCount;
            this.cursor = cursor;
            this.historic = historic;
            this.progress = progress;
        }
    }
}
