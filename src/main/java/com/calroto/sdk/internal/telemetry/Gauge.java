package com.calroto.sdk.internal.telemetry;

import com.google.gson.annotations.SerializedName;

/**
 * Running count, sum and maximum, from which a mean can be derived without keeping each value.
 */
class Gauge {

    @SerializedName("count")
    private long mCount;

    /**
     * mMax is the maximum of the recorded values
     */
    @SerializedName("max")
    private long mMax;

    /**
     * mTotal is the sum of all recorded values
     */
    @SerializedName("total")
    private long mTotal;

    void addValue(long operationDurationMillis) {
        mCount++;
        mTotal += operationDurationMillis;
        // mMax starts at 0, so when only negative values are recorded the max stays 0.
        mMax = operationDurationMillis > mMax ? operationDurationMillis : mMax;
    }

    public long getMax() {
        return mMax;
    }

    /**
     * Returns the mean value of the recorded values like so:
     *
     *   total values sum / total count
     */
    long getMean() {
        // Integer mean, truncated, and 0 with no values: a total of 10 over 3 values gives 3.
        return mCount > 0 ? mTotal / mCount : 0;
    }
}
