package com.calroto.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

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
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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
    /**
     * Set by applicationCreated before any client exists; package-private so the SDK's own classes
     * can reach it.
     */
    static Application application;
    /**
     * Keyed weakly by the application so the counter doesn't keep it alive; WeakHashMap isn't
     * thread-safe, so every access locks the map itself.
     */
    private static final Map<Context, AtomicInteger> startedActivities = new WeakHashMap<>();

    /**
     * Called from the app's Application.onCreate, so that the SDK holds the application before any
     * client exists, and counts the app's started activities: with none, the app is in the
     * background.
     */
    public static void applicationCreated(Application application) {
        LayerClient.application = application;
        // Atomic because the push service reads it on its own thread while lifecycle callbacks
        // change it on the main thread.
        AtomicInteger started = new AtomicInteger();
        synchronized (startedActivities) {
            startedActivities.put(application, started);
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            // Starts and stops pair up, so the count is the number of activities started now; 0
            // means the app is in the background.
            @Override public void onActivityStarted(Activity activity) { started.incrementAndGet(); }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { started.decrementAndGet(); }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * For the SDK's push service, on its thread: the app's clients sync what a push tells of, and
     * the answer is whether the push is to be broadcast to the app: in the background always, in
     * the foreground when a client's options say broadcastPushInForeground.
     */
    public static boolean syncForPush(Context context) {
        // Clients and counters are keyed by the application context, so the caller's context is
        // turned into it first.
        Context app = context.getApplicationContext();
        // The sync runs before the foreground check, so it happens whatever the answer.
        boolean broadcastInForeground = LayerClientImpl.syncAll(app);
        AtomicInteger started;
        synchronized (startedActivities) {
            started = startedActivities.get(app);
        }
        // With no counter, applicationCreated was never called for this app, and the push is
        // treated as arriving in the background.
        return broadcastInForeground || started == null || started.get() == 0;
    }

    /**
     * Each call makes a new client; the SDK holds it only weakly for push syncs, so the app must
     * keep its own reference.
     */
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
        /**
         * The only policy there is, and the default.
         */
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
