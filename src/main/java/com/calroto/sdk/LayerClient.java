package com.calroto.sdk;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.Queryable;
import com.calroto.sdk.query.RecyclerViewController;

import java.util.Collection;

/**
 * The app's hold on the chat service: a connection to the chat server and the session of the user
 * signed in to it. Authentication runs as a challenge: authenticate() brings a nonce to the
 * authentication listeners, the app has it signed into an identity token by its own backend and
 * answers with answerAuthenticationChallenge, and the listeners then hear onAuthenticated with the
 * token's user id, or onAuthenticationError. The server's base URL is the setting calroto.server.url.
 * While connected and authenticated, the client syncs the user's conversations and messages with
 * the server; queries and waitForContent read what it has synced.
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

    /**
     * The signed-in user; null while there is none.
     */
    public abstract Identity getAuthenticatedUser();

    /**
     * A controller for the query (which may be set later). The client runs its query again each
     * time what it has synced changes, whatever updateAttributes says.
     */
    public abstract <T extends Queryable> RecyclerViewController<T> newRecyclerViewController(Query<T> query, Collection<String> updateAttributes,
                                                                                             RecyclerViewController.Callback callback);

    /**
     * A text/plain part, in UTF-8.
     */
    public abstract MessagePart newMessagePart(String text);

    /**
     * A new message of the signed-in user, for Conversation.send.
     */
    public abstract Message newMessage(MessageOptions options, MessagePart... parts);

    /**
     * Tells the callback, on the main thread, of the conversation layer:///conversations/<id> once
     * the client has it, or that it failed to come within timeoutMillis.
     */
    public abstract void waitForContent(Uri id, long timeoutMillis, ContentAvailableCallback callback);

    public interface ContentAvailableCallback {
        void onContentAvailable(LayerClient client, Queryable object);

        void onContentFailed(LayerClient client, Uri id, Exception exception);
    }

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
