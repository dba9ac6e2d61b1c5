/*
 * Owns one lazily created LayerClient and its authenticator, and drives the
 * connect-then-authenticate sequence. connect opens a connection when none is open or pending, and
 * authenticates when one already is; the connection listener then authenticates once connected.
 * deauthenticate attaches a one-shot DeauthenticationListener before asking the client to
 * deauthenticate.
 */
package me.pear.layer;

import android.content.Context;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerConnectionListener;

import timber.log.Logger;

import me.pear.layer.callbacks.LayerEventListener;
import me.pear.ui.chat.auth.Authenticator;

public class LayerManager {

    private Context context;

    private LayerClient client;
    private Authenticator authenticator;

    public LayerManager(Context context) { this.context = context; }

    /**
     * Creating the authenticator calls getClient again. This works only because getClient assigns
     * the client field before calling here, so the inner call returns the same instance instead of
     * recursing. With a stored session, authentication starts immediately.
     */
    private Authenticator getAuthenticator() {
        if (authenticator == null) {
            authenticator = new LayerAuthenticator(this.context);
            LayerClient client = getClient();
            if (authenticator.hasSession()) { client.authenticate(); }
        }
        return authenticator;
    }

    public void connect() {
        LayerClient client = getClient();
        // Example: a client that is connecting but not authenticated skips the first branch and
        // calls authenticate; a connected, authenticated client does nothing.
        if (!client.isConnected() && !client.isConnecting()) {
            Logger.error("Connecting to Layer!");
            client.connect();
        } else if (!client.isAuthenticated()) {
            Logger.error("Connected to Layer, authenticating!");
            client.authenticate();
        }
    }

    public void deauthenticate(LayerEventListener callback) {
        LayerClient client = getClient();
        client.registerAuthenticationListener(new DeauthenticationListener(callback));
        client.deauthenticate();
    }

    public LayerClient getClient() {
        if (client == null) {
            LayerClient.Options options = new LayerClient.Options();
            // Syncs all message history and receives pushes through Firebase Cloud Messaging,
            // broadcasting them even while the app is in the foreground.
            options.historicSyncPolicy(LayerClient.Options.HistoricSyncPolicy.ALL_MESSAGES);
            options.useFirebaseCloudMessaging(true);
            options.broadcastPushInForeground(true);
            client = LayerClient.newInstance(context, "layer:///apps/production/YOUR_LAYER_APP_ID", options);
            // The authenticator is registered once, when the client is created, so it receives
            // every challenge for this client's lifetime.
            client.registerAuthenticationListener(getAuthenticator());
            client.registerConnectionListener(new LayerConnectionListener() {
                @Override
                public void onConnectionConnected(LayerClient layerClient) {
                    Logger.error("Layer connected");
                    if (!layerClient.isAuthenticated()) {
                        layerClient.authenticate();
                    }
                }

                @Override
                public void onConnectionDisconnected(LayerClient layerClient) {
                    Logger.error("Layer disconnected");
                }

                @Override
                public void onConnectionError(LayerClient layerClient, LayerException e) {
                    Logger.error("Layer connection error");
                }
            });
        }
        return client;
    }
}
