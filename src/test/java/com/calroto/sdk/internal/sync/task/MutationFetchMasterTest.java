/*
 * Checks which sequence ranges MutationFetchMaster.buildRanges asks for, given the last mutation
 * sequence a stream reports and the sequences the store already marks as synced. The helper saves
 * the stream, reads the MUTATION sync records for the one conversation, and turns each range into
 * a first-last string; the test then fills the gaps step by step.
 */
package com.calroto.sdk.internal.sync.task;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calroto.sdk.internal.db.SyncDatabase;
import com.calroto.sdk.internal.db.model.SyncRecord;
import com.calroto.transport.io.UuidUtils;
import com.calroto.transport.response.SyncStream;
import com.calroto.transport.thrift.sync.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The ranges of mutations that MutationFetchMaster fetches, from what the SDK's store holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MutationFetchMasterTest {
    private final SyncDatabase store = new SyncDatabase(RuntimeEnvironment.getApplication(), null, "ann");
    private final UUID conversation = UUID.randomUUID();

    /** The ranges, as MutationFetchTask gets them (first and last sequence). */
    private List<String> ranges(int serverHas) {
        // The stream is saved anew on each call, so the server's last sequence can grow between
        // calls, as in the final assertion.
        store.saveStream(new SyncStream(new Stream().setStreamIdBytes(UuidUtils.toBytes(conversation)).setLastMutationSequence(serverHas)), 0);
        List<String> ranges = new ArrayList<>();
        for (SyncRecord record : store.getSyncRecords(SyncRecord.Type.MUTATION, Collections.singletonList(conversation))) {
            // Each range's second element is one past its last sequence, so one is taken off to
            // print an inclusive range, e.g. {3, 5} prints as 3-4.
            for (int[] range : MutationFetchMaster.buildRanges(store, record)) ranges.add(range[0] + "-" + (range[1] - 1));
        }
        return ranges;
    }

    @Test
    public void rangesAreTheMutationsNotYetHeld() {
        // With the server at sequence 0 there is nothing to fetch.
        assertEquals(Collections.emptyList(), ranges(0));
        assertEquals(Collections.singletonList("1-10"), ranges(10));

        store.addSyncedSequences(SyncRecord.Type.MUTATION, conversation, Arrays.asList(1, 2, 5, 6, 9));
        // With 1, 2, 5, 6 and 9 held out of 10, the gaps 3-4, 7-8 and the single 10 remain.
        assertEquals(Arrays.asList("3-4", "7-8", "10-10"), ranges(10));

        store.addSyncedSequences(SyncRecord.Type.MUTATION, conversation, Arrays.asList(3, 4, 7, 8, 10));
        assertEquals(Collections.emptyList(), ranges(10));
        // Once 1 to 10 are all held, raising the server's last sequence to 12 leaves only 11-12.
        assertEquals(Collections.singletonList("11-12"), ranges(12));
    }
}
