/*
 * Checks when ExpiringValue.update reports true: on a changed value, or on an unchanged one after
 * the 2000 ms window has passed on an injected nanosecond clock.
 */
package com.calroto.sdk.internal.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ExpiringValueTest {

    @Test
    public void expiringValueReportsChangesAndExpiry() {
        AtomicLong now = new AtomicLong(TimeUnit.SECONDS.toNanos(10));
        ExpiringValue<String> value = new ExpiringValue<>(now::get, 2000, null);
        assertTrue(value.update("a"));
        assertFalse(value.update("a"));
        // At 1999 ms the window has not yet passed, so an unchanged value is not reported but a
        // changed one is.
        now.addAndGet(TimeUnit.MILLISECONDS.toNanos(1999));
        assertFalse(value.update("a"));
        assertTrue(value.update("b"));
        now.addAndGet(TimeUnit.MILLISECONDS.toNanos(2000));
        assertTrue(value.update("b"));
        // After reset the value reads null, yet updating to null still reports a change.
        value.reset();
        assertNull(value.get());
        assertTrue(value.update(null));
    }
}
