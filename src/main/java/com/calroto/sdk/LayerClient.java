package com.calroto.sdk;

import android.app.Application;
import android.content.Context;

import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerConnectionListener;

/**
 * The app's hold on the chat service: a connection to the chat server and the session of the user
 * signed in to it. Authentication runs as a challenge: authenticate() brings a nonce to the
 * authentication listeners, the app has it signed into an identity token by its own backend and
 * answers with answerAuthenticationChallenge, and the listeners then hear onAuthenticated with the
 * token's user id, or onAuthenticationError. The server's base URL is the setting calroto.server.url.
 */
public abstract class LayerClient {
    static Application application;

    /**
     * Called from the app's Application.onCreate, so that the SDK holds the application before any
     * client exists.
     */
    public static void applicationCreated(Application application) {
        LayerClient.application = application;
    }

    public static LayerClient newInstance(Context context, String appId, Options options) {
        return new LayerClientImpl(context, appId, options);
    }

    public abstract void connect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract void authenticate();

    public abstract void answerAuthenticationChallenge(String identityToken);

    public abstract void deauthenticate();

    public abstract boolean isAuthenticated();

    public abstract LayerClient registerAuthenticationListener(LayerAuthenticationListener listener);

    public abstract LayerClient unregisterAuthenticationListener(LayerAuthenticationListener listener);

    public abstract LayerClient registerConnectionListener(LayerConnectionListener listener);

    public static final class Options {
        HistoricSyncPolicy historicSyncPolicy = HistoricSyncPolicy.ALL_MESSAGES;
        boolean useFirebaseCloudMessaging;
        boolean broadcastPushInForeground;

        public Options historicSyncPolicy(HistoricSyncPolicy policy) {
            this.historicSyncPolicy = policy;
            return this;
        }

        public Options useFirebaseCloudMessaging(boolean use) {
            this.useFirebaseCloudMessaging = use;
            return this;
        }

        public Options broadcastPushInForeground(boolean broadcast) {
            this.broadcastPushInForeground = broadcast;
            return this;
        }

        public enum HistoricSyncPolicy {
            ALL_MESSAGES
        }
    }
}
