/*
 * Checks that HttpResultCode.fromHttpCode maps codes with a constant of their own to it, other 4xx
 * and 5xx codes to range constants, and anything else to UNKNOWN.
 */
package com.calroto.transport.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpResultCodeTest {

    @Test
    public void mapsExactCodesFirstThenRanges() {
        assertEquals(HttpResultCode.OK, HttpResultCode.fromHttpCode(200));
        assertEquals(HttpResultCode.ENHANCE_YOUR_CALM, HttpResultCode.fromHttpCode(420));
        // 418 has no constant of its own, so it falls to the 4xx range.
        assertEquals(HttpResultCode.UNEXPECTED_4xx, HttpResultCode.fromHttpCode(418));
        assertEquals(HttpResultCode.UNEXPECTED_5xx, HttpResultCode.fromHttpCode(502));
        // Codes outside 4xx and 5xx, even negative ones, become UNKNOWN.
        assertEquals(HttpResultCode.UNKNOWN, HttpResultCode.fromHttpCode(600));
        assertEquals(HttpResultCode.UNKNOWN, HttpResultCode.fromHttpCode(-1));
        assertEquals(HttpResultCode.ResultCategory.RECOVERABLE_CLIENT, HttpResultCode.ENHANCE_YOUR_CALM.category);
    }
}
