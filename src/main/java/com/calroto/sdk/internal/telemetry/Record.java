package com.calroto.sdk.internal.telemetry;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Comparator;

/**
 * One telemetry record, for the period it covers. It is valid when its period has a start and an
 * end that does not come before the start.
 */
class Record {

    @SerializedName("period")
    private final Period mPeriod;

    Record(Period period) {
        mPeriod = period;
    }

    Period getPeriod() {
        return mPeriod;
    }

    /**
     * An end equal to the start still counts as valid, so a period of zero length passes.
     */
    boolean isValid() {
        return mPeriod != null && mPeriod.getStart() != null && mPeriod.getEnd() != null
                && !mPeriod.getEnd().before(mPeriod.getStart());
    }

    @Override
    public String toString() {
        return "Record{period=" + mPeriod + '}';
    }

    static class Period {
        @SerializedName("start")
        private final Calendar mStart;

        @SerializedName("end")
        private final Calendar mEnd;

        Period(Calendar start, Calendar end) {
            mStart = start;
            mEnd = end;
        }

        Calendar getStart() {
            return mStart;
        }

        Calendar getEnd() {
            return mEnd;
        }

        @Override
        public String toString() {
            // Prints the epoch millis of each end, or "null" where one is missing, e.g.
            // "1000..2000" or "null..2000".
            return (mStart == null ? null : mStart.getTimeInMillis()) + ".." + (mEnd == null ? null : mEnd.getTimeInMillis());
        }
    }

    /**
     * Orders records by the end of their period, the one that ended first coming first.
     */
    static class RecordsComparator implements Comparator<Record> {
        @Override
        public int compare(Record a, Record b) {
            // Both records need a period with an end, or this throws NullPointerException, so only
            // records that pass isValid() can be sorted.
            return a.getPeriod().getEnd().compareTo(b.getPeriod().getEnd());
        }
    }
}
