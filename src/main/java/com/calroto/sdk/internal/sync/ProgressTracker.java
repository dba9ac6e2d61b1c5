package com.calroto.sdk.internal.sync;

public class ProgressTracker {
    private int total = 0;
    private int done = 0;
    private boolean started = false;
    private int lastPercent = 0;

    public void setTotal(int count) {
        total = count;
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public int getPercent() {
        // Rounded to the nearest percent, so 3 of 8 gives 38. A total of zero or less reads as
        // complete. The result is then capped to 99.
        int percent = total > 0 ? Math.round(done * 100f / total) : 100;

        // Cap at 99 and never report less than before
        if (percent >= 100) percent = 99;
        if (percent < lastPercent) return lastPercent;

        // Remember the highest value reported, so later calls never go backwards.
        lastPercent = percent;
        return percent;
    }

    public void addDone(int count) {
        done += count;
    }
}
