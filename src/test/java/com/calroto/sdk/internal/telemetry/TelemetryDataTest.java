/*
 * Checks TelemetryData's sorting, validity split and purging of records, EnvironmentInfo's
 * time-zone text, and AndroidFieldNamingStrategy's word splitting. Records are built from
 * millisecond start and end times, and one whose end comes before its start is expected among the
 * invalid ones.
 */
package com.calroto.sdk.internal.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TelemetryDataTest {

    /**
     * Builds a record whose period runs from start to end, both epoch milliseconds; nothing here
     * checks that end follows start.
     */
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
        // Ends before it starts, so it is the record expected among the invalid ones.
        Record backwards = record(2000, 1500);
        TelemetryData data = new TelemetryData("id", "app", new ArrayList<>(Arrays.asList(late, early, backwards)));

        data.sortRecords();
        // After sorting, the record ending at 1000 is oldest and the one ending at 3000 is last,
        // not the backwards one that starts latest.
        assertSame(early, data.getOldestRecord());
        assertSame(late, data.getLastRecord());

        Set<String> valid = new HashSet<>();
        Set<String> invalid = new HashSet<>();
        data.getValidAndInValidRecords(valid, invalid);
        assertEquals(2, valid.size());
        // Valid records are written as JSON whose period start is broken into calendar fields,
        // beginning with the year.
        assertTrue(valid.iterator().next().startsWith("{\"period\":{\"start\":{\"year\":"));
        // Invalid records are kept as their toString text rather than as JSON.
        assertEquals(new HashSet<>(Arrays.asList(backwards.toString())), invalid);

        // Purging up to 1500 drops the records ending at 1000 and 1500, leaving only the one
        // ending at 3000.
        data.purgeRecordsUpto(1500);
        assertEquals(1, data.getNumberOfRecords());
        assertSame(late, data.getOldestRecord());
    }

    @Test
    public void theTimeZoneIsTheStandardOffsetInHoursAndMinutes() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is global to the JVM, so it is put back in finally for the tests that
        // follow.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // Kolkata's standard offset is five and a half hours, written as hours:minutes.
            assertEquals("5:30", new EnvironmentInfo(RuntimeEnvironment.getApplication(), "1", null, null).getTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
            // St. John's is three and a half hours behind; only the hours carry the sign.
            assertEquals("-3:30", new EnvironmentInfo(RuntimeEnvironment.getApplication(), "1", null, null).getTimeZone());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void accessibilityLabelsBecomeLowerCaseWords() {
        // A capital starts a new word, words are lowered and joined by one underscore, an existing
        // underscore is not doubled, and a digit stays with the word before it.
        assertEquals("talk_back", AndroidFieldNamingStrategy.handleWords("TalkBack"));
        assertEquals("voice_access", AndroidFieldNamingStrategy.handleWords("Voice_Access"));
        assertEquals("switch_access2_go", AndroidFieldNamingStrategy.handleWords("SwitchAccess2Go"));
    }
}
