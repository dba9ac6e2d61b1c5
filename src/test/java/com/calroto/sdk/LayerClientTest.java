/*
 * Drives a LayerClient against a local ChatServer through the connect, authenticate and
 * deauthenticate flows. One server runs for the whole class. Each test builds clients through
 * newClient, which aims the client at a server URL through a system property and registers an
 * Events recorder for both authentication and connection callbacks. Tests then block on
 * Events.next, which turns each callback into a string such as "authenticated:12", so every step
 * asserts exactly which event came next.
 */
package com.calroto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.transport.response.TransportException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.IdentityTokens;
import stubs.chat.ChatServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayerClientTest {
    private static ChatServer chat;

    /**
     * A single server serves every test in the class, and stopChatServer shuts it down after the
     * last one.
     */
    @BeforeClass
    public static void startChatServer() throws Exception {
        chat = new ChatServer();
        chat.start();
    }

    @AfterClass
    public static void stopChatServer() {
        chat.stop();
    }

    /** Records what the client reports, as "event:detail" strings. */
    private static class Events implements LayerAuthenticationListener.BackgroundThread, LayerConnectionListener {
        /**
         * Callbacks are added from other threads while next polls from the test thread, so a
         * blocking queue carries them across.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override public void onAuthenticated(LayerClient client, String userId) { queue.add("authenticated:" + userId); }
        @Override public void onDeauthenticated(LayerClient client) { queue.add("deauthenticated"); }
        @Override public void onAuthenticationChallenge(LayerClient client, String nonce) { queue.add("challenge:" + nonce); }
        @Override public void onAuthenticationError(LayerClient client, LayerException e) { queue.add("error:" + describe(e)); }
        @Override public void onConnectionConnected(LayerClient client) { queue.add("connected"); }
        @Override public void onConnectionDisconnected(LayerClient client) { queue.add("disconnected"); }
        @Override public void onConnectionError(LayerClient client, LayerException e) { queue.add("connection error:" + describe(e)); }

        private static String describe(LayerException e) {
            // Every reported error is assumed to wrap a TransportException. The detail prefers its
            // error code and falls back to getCode when that is null, giving strings such as
            // "UNAUTHORIZED/EIT_EXPIRED" or "UNKNOWN/CONNECTION_ERROR".
            TransportException cause = (TransportException) e.getCause();
            return e.getType() + "/" + (cause.getErrorCode() != null ? cause.getErrorCode() : cause.getCode());
        }

        /** The next event; main-thread listeners are reached by running the main looper meanwhile. */
        String next() throws InterruptedException {
            // Allows up to 200 rounds of a 50 ms poll, about ten seconds in all, before failing.
            // Idling the main looper each round lets callbacks posted to it run.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                String event = queue.poll(50, TimeUnit.MILLISECONDS);
                if (event != null) return event;
            }
            throw new AssertionError("no event from the client");
        }

        /**
         * Consumes the next event, which must be a challenge, and returns the nonce that follows
         * the "challenge:" prefix.
         */
        String challenge() throws InterruptedException {
            String event = next();
            assertTrue(event, event.startsWith("challenge:"));
            return event.substring("challenge:".length());
        }
    }

    private static LayerClient newClient(String serverUrl, Events events) {
        // The property is set before the client is created, so each new client targets the given
        // server.
        System.setProperty("calroto.server.url", serverUrl);
        LayerClient client = LayerClient.newInstance(RuntimeEnvironment.getApplication(), ChatServer.APP_ID, new LayerClient.Options());
        client.registerAuthenticationListener(events).registerConnectionListener(events);
        return client;
    }

    /**
     * Gives a token expiry in epoch seconds: a clock of 1,000,000,000,000 ms yields 1,000,000,060.
     */
    private static long inAMinute() {
        return System.currentTimeMillis() / 1000 + 60;
    }

    @Test
    public void signsInWithATokenForItsNonceKeepsTheSessionAndSignsOut() throws Exception {
        Events events = new Events();
        LayerClient client = newClient(chat.getUrl(), events);
        client.connect();
        assertEquals("connected", events.next());
        assertTrue(client.isConnected());

        client.authenticate();
        // The nonce from the challenge is signed into a token for user 12 that is valid for a
        // minute, and that token is the answer.
        client.answerAuthenticationChallenge(IdentityTokens.sign("12", events.challenge(), inAMinute()));
        assertEquals("authenticated:12", events.next());
        // A fresh client reports authenticated, which shows that new instances pick up the
        // session. The same check after deauthenticate shows the session was cleared.
        assertTrue(newClient(chat.getUrl(), new Events()).isAuthenticated());

        client.deauthenticate();
        assertEquals("deauthenticated", events.next());
        assertFalse(client.isAuthenticated());
        assertFalse(newClient(chat.getUrl(), new Events()).isAuthenticated());
    }

    @Test
    public void refusedTokensReachOnAuthenticationError() throws Exception {
        Events events = new Events();
        LayerClient client = newClient(chat.getUrl(), events);

        // Each of the three rounds answers with one flaw: a tampered signature, an expiry one
        // second in the past, and a nonce the server never issued.
        client.authenticate();
        String token = IdentityTokens.sign("12", events.challenge(), inAMinute());
        // Replacing the last two characters breaks the signature while the token keeps its shape.
        client.answerAuthenticationChallenge(token.substring(0, token.length() - 2) + "AA");
        assertEquals("error:UNAUTHORIZED/EIT_SIGNATURE_VERIFICATION_FAILED", events.next());

        client.authenticate();
        client.answerAuthenticationChallenge(IdentityTokens.sign("12", events.challenge(), System.currentTimeMillis() / 1000 - 1));
        assertEquals("error:UNAUTHORIZED/EIT_EXPIRED", events.next());

        client.authenticate();
        // The real challenge is consumed so that the queue holds only the error that follows.
        events.challenge();
        client.answerAuthenticationChallenge(IdentityTokens.sign("12", UUID.randomUUID().toString(), inAMinute()));
        assertEquals("error:UNAUTHORIZED/EIT_NONCE_NOT_FOUND", events.next());
        assertFalse(client.isAuthenticated());
    }

    @Test
    public void anUnreachableServerIsAConnectionError() throws Exception {
        Events events = new Events();
        // Nothing is expected to listen at this address, so connect must fail without ever
        // reporting connected.
        LayerClient client = newClient("http://127.0.0.1:9/", events);
        client.connect();
        assertEquals("connection error:UNKNOWN/CONNECTION_ERROR", events.next());
        // After the failure the client is neither connected nor still trying to connect.
        assertFalse(client.isConnected());
        assertFalse(client.isConnecting());
    }
}
