/*
 * Holds a value whose update reports true when the new value differs or the timeout has passed
 * since the last accepted change, so a repeated value is still reported once per timeout.
 */
package com.calroto.sdk.internal.logging;

import com.calroto.common.time.Clock;

import java.util.concurrent.TimeUnit;

public class ExpiringValue<T> {
    private final Clock clock;
    private final long timeoutNanos;

    private T value;
    private long timestamp;

    public ExpiringValue(Clock clock, long timeoutMillis, T initialValue) {
        super();
        this.clock = clock;
        this.timeoutNanos = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        this.value = initialValue;
        this.timestamp = 0;
    }

    public T get() {
        return value;
    }

    /**
     *
     * @return true if value changed or is expired
     */
    public synchronized boolean update(T value) {
        boolean isChanged = false;
        long now = clock.nanoTime();
        // Example: 1000 ms is 1,000,000,000 ns; an equal value 0.5 s after the last accepted
        // change returns false and keeps the timestamp, while one 1 s or more later returns true
        // and restarts the window.
        if ((now >= this.timestamp + timeoutNanos) ||
                (this.value != null && !this.value.equals(value)) ||
                (this.value == null && value != null)) {
            this.value = value;
            this.timestamp = now;
            isChanged = true;
        }
        return isChanged;
    }

    public synchronized void reset() {
        this.value = null;
        this.timestamp = 0;
    }
}
