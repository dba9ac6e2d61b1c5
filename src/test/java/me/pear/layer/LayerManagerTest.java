/*
 * Checks that LayerManager signs its chat client in as the user the backend signed in, stores the
 * chat auth token locally, and signs the client out again on request. A listener on the client
 * records the outcome, and Backend.waitFor drives the main looper until that outcome arrives.
 */
package me.pear.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.pear.data.LocalStorage;
import me.pear.data.keys.TokenKey;
import me.pear.network.Backend;
import me.pear.network.models.user.User;
import stubs.chat.ChatServer;

/**
 * A plain Application keeps the app's own setup out of the test, so the only LayerManager is the
 * one built here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayerManagerTest {

    @Test
    public void signsInToChatWithTheBackendsIdentityTokenAndSignsOut() throws Exception {
        ChatServer chat = new ChatServer();
        chat.start();
        System.setProperty("calroto.server.url", chat.getUrl());
        Context context = RuntimeEnvironment.getApplication();
        User user = Backend.signIn(context, Backend.newEmail("Ann"));
        AtomicReference<String> signedIn = new AtomicReference<>();
        LayerManager manager = new LayerManager(context);
        manager.getClient().registerAuthenticationListener(new LayerAuthenticationListener() {
            @Override public void onAuthenticated(LayerClient client, String userId) { signedIn.set(userId); }
            @Override public void onDeauthenticated(LayerClient client) { }
            @Override public void onAuthenticationChallenge(LayerClient client, String nonce) { }
            // An error is stored as text too, so the wait ends and the assertion below shows the
            // error message instead of timing out.
            @Override public void onAuthenticationError(LayerClient client, LayerException e) { signedIn.set("error " + e.getMessage()); }
        });

        manager.connect();
        Backend.waitFor(() -> signedIn.get() != null);
        // Chat user ids are the backend user ids written as strings.
        assertEquals(String.valueOf(user.getId()), signedIn.get());
        assertTrue(LocalStorage.open(context).contains(TokenKey.LAYER_AUTH_TOKEN));

        AtomicBoolean signedOut = new AtomicBoolean();
        manager.deauthenticate(() -> signedOut.set(true));
        Backend.waitFor(signedOut::get);
        // Waiting on the callback first means this check sees the finished sign-out.
        assertFalse(manager.getClient().isAuthenticated());
        chat.stop();
    }
}
