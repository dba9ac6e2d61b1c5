package com.calroto.common.time;

/**
 * A source of monotonic time, so that code that measures time can be given another clock.
 */
public interface Clock {
    /**
     * Only the difference between two readings means anything, as with System.nanoTime.
     */
    long nanoTime();
}
