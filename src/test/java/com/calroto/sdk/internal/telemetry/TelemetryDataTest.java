package com.calroto.sdk.internal.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class TelemetryDataTest {

    private static Record record(long start, long end) {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(start);
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(end);
        return new Record(new Record.Period(from, to));
    }

    @Test
    public void sortsPurgesAndWritesValidRecordsAsJson() {
        Record late = record(1000, 3000);
        Record early = record(0, 1000);
        Record backwards = record(2000, 1500);
        TelemetryData data = new TelemetryData("id", "app", new ArrayList<>(Arrays.asList(late, early, backwards)));

        data.sortRecords();
        assertSame(early, data.getOldestRecord());
        assertSame(late, data.getLastRecord());

        Set<String> valid = new HashSet<>();
        Set<String> invalid = new HashSet<>();
        data.getValidAndInValidRecords(valid, invalid);
        assertEquals(2, valid.size());
        assertTrue(valid.iterator().next().startsWith("{\"period\":{\"start\":{\"year\":"));
        assertEquals(new HashSet<>(Arrays.asList(backwards.toString())), invalid);

        data.purgeRecordsUpto(1500);
        assertEquals(1, data.getNumberOfRecords());
        assertSame(late, data.getOldestRecord());
    }

    @Test
    public void accessibilityLabelsBecomeLowerCaseWords() {
        assertEquals("talk_back", AndroidFieldNamingStrategy.handleWords("TalkBack"));
        assertEquals("voice_access", AndroidFieldNamingStrategy.handleWords("Voice_Access"));
        assertEquals("switch_access2_go", AndroidFieldNamingStrategy.handleWords("SwitchAccess2Go"));
    }
}
