/*
 * Checks ProgressTracker's percent: done over total rounded to the nearest whole, held below a
 * hundred, and never lower than a value already reported.
 */
package com.calroto.sdk.internal.sync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProgressTrackerTest {
    @Test
    public void percentRoundsStopsShortOfAHundredAndNeverFalls() {
        ProgressTracker progress = new ProgressTracker();
        progress.setTotal(8);
        progress.addDone(3);
        // 3 of 8 is 37.5, rounded up to 38.
        assertEquals(38, progress.getPercent());
        progress.setTotal(80);
        // 3 of 80 would be about 4, but the 38 already reported holds.
        assertEquals(38, progress.getPercent());
        progress.addDone(77);
        // 80 of 80 is a full hundred, yet the percent reports 99.
        assertEquals(99, progress.getPercent());
    }
}
