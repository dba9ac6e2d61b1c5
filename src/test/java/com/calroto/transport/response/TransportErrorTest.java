/*
 * Checks how Thrift errors from the identity, sync and policy services become TransportError
 * codes, and how an HTTP error status on a sync call surfaces as a TransportException. The
 * identity error first goes through a compact-protocol round trip, so the mapping is tested on a
 * response read back from bytes. The second test uses a MockWebServer that answers 503 and then
 * inspects the request the client sent.
 */
package com.calroto.transport.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.calroto.sdk.internal.logging.ExecutorUtils;
import com.calroto.transport.thrift.identity.Response;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TCompactProtocol;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** OkHttp 2 takes the Android platform it finds on the classpath, so it runs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransportErrorTest {

    @Test
    public void thriftErrorsMapToTransportErrorCodesKeepingTheirDetails() throws Exception {
        com.calroto.transport.thrift.identity.Error identityError = new com.calroto.transport.thrift.identity.Error();
        identityError.code = com.calroto.transport.thrift.identity.ErrorCode.AT_IDENTITY_DOES_NOT_EXIST;
        identityError.message = "no identity";
        identityError.details = Collections.singletonMap("user_id", "12");
        Response received = new Response();
        // Serializing and reading back with the compact protocol gives a Response decoded from
        // bytes rather than the object built above.
        new TDeserializer(new TCompactProtocol.Factory()).deserialize(received,
                new TSerializer(new TCompactProtocol.Factory()).serialize(new Response().setError(identityError)));
        // The identity code maps to the matching transport code, and message and details pass
        // through unchanged.
        TransportError error = ThriftResponse.fromIdentityResponse(received).getTransportError();
        assertEquals(TransportErrorCode.IDENTITY_DOES_NOT_EXIST, error.getCode());
        assertEquals("no identity", error.getMessage());
        assertEquals(Collections.singletonMap("user_id", "12"), error.details);

        // A malformed client id from sync maps to CLIENT_ID_REQUIRED, so the names need not match.
        assertEquals(TransportErrorCode.CLIENT_ID_REQUIRED, TransportError.fromSyncError(
                new com.calroto.transport.thrift.sync.Error(com.calroto.transport.thrift.sync.ErrorCode.CLIENT_ID_MALFORMED)).getCode());
        assertEquals(TransportErrorCode.EIT_NONCE_NOT_FOUND, TransportErrorCode.fromSyncErrorCode(
                com.calroto.transport.thrift.sync.ErrorCode.EIT_NONCE_NOT_FOUND));
        // A null code and a null error both map to null rather than throwing.
        assertNull(TransportErrorCode.fromSyncErrorCode(null));
        assertNull(TransportError.fromSyncError(null));
        // The policy service's timeout maps to the general REQUEST_TIMEOUT.
        assertEquals(TransportErrorCode.REQUEST_TIMEOUT, TransportError.fromPolicyError(
                new com.calroto.transport.thrift.policy.Error(com.calroto.transport.thrift.policy.ErrorCode.POLICY_REQUEST_TIMEOUT)).getCode());
    }

    @Test
    public void aCallAnsweredWithAnHttpErrorThrowsItsResultCode() throws Exception {
        MockWebServer server = new MockWebServer();
        // The only queued response is a 503, so the first request the client makes gets it.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.start();
        String url = server.url("/").toString();
        // Every URL reaches the mock server; the first carries a sync path.
        TransportClient client = new TransportClient(ExecutorUtils.createUrlSet(url + "sync", url, url, url),
                new ApiRequestHeaders(null, null, "1.0", "test"));
        try {
            // Connecting must throw; reaching fail() would mean the 503 went unreported.
            client.sync(sync -> sync.connect("app"));
            fail();
        } catch (TransportException e) {
            assertEquals(ResponseType.SYNC, e.getResponseType());
            // The HTTP status becomes SERVICE_UNAVAILABLE, and with no Thrift body there is no
            // error code.
            assertEquals(HttpResultCode.SERVICE_UNAVAILABLE, e.getCode());
            assertNull(e.getErrorCode());
        } finally {
            server.shutdown();
        }
        // takeRequest still returns the request the server recorded, though it has shut down.
        assertEquals("", server.takeRequest().getHeader("LAYER-APP-ID"));
    }
}
