/*
 * Every server call and every change to the session, the model and the waiters runs as a task on
 * one daemon thread, in the order the tasks were queued; most public methods only queue such a
 * task and return. The flags and the user id are volatile, so the app's threads read what that
 * thread wrote. A SyncModel exists only while a user id does. It is opened from the stored user at
 * construction or after a successful answer, and started once connect succeeds. Deauthenticate
 * stops and closes it under the lock on this client that controller queries also take. Live
 * clients sit in a weak static set so the push path can reach them.
 */
package com.calroto.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.db.SyncDatabase;
import com.calroto.sdk.internal.logging.ExecutorUtils;
import com.calroto.sdk.internal.logging.PreferenceStore;
import com.calroto.sdk.internal.sync.task.SyncModel;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.Queryable;
import com.calroto.sdk.query.RecyclerViewController;
import com.calroto.transport.response.ApiRequestHeaders;
import com.calroto.transport.response.TransportClient;
import com.calroto.transport.response.TransportException;
import com.calroto.transport.thrift.sync.Session;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The SDK's LayerClient. Its calls to the chat server run one at a time on the SDK's own thread.
 * The session's token and user id are kept in the SDK's preferences, so a session outlives the
 * process until deauthenticate ends it. Each user's conversations are synced into a database of
 * their own, by a SyncModel that runs while the client is connected and authenticated; when it
 * changes what it stores, waiters for content are answered and controllers run their queries
 * again, on the main thread.
 */
class LayerClientImpl extends LayerClient {
    /**
     * Both keys are written together by answerAuthenticationChallenge, removed together by
     * deauthenticate, and read back by the constructor.
     */
    private static final String SESSION_TOKEN = "session_token";
    private static final String SESSION_USER_ID = "session_user_id";
    private static final String SDK_VERSION = "1.0";
    private static final String USER_AGENT = "calroto-android/" + SDK_VERSION;
    /**
     * Bounds how long syncAll waits for each client's thread, so one push may wait this long once
     * per signed-in client.
     */
    private static final long PUSH_SYNC_TIMEOUT_MS = 10_000;
    /**
     * Weakly keyed, so a client the app no longer holds drops out; iterating the synchronized set
     * must hold its lock, as syncAll does.
     */
    private static final Set<LayerClientImpl> clients = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<LayerClientImpl, Boolean>()));

    private final String appId;
    private final UUID appUuid;
    private final Options options;
    private final PreferenceStore preferences;
    private final TransportClient transport;
    private final Context context;
    /**
     * One thread runs tasks one at a time in queue order. That keeps the transport calls and the
     * waiters list single-threaded and lets syncAll use an empty task as a barrier. The thread is
     * a daemon, so it doesn't hold the JVM open by itself.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "calroto");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Target of every callback the app hears on the main thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * Holds each listener either directly or, for BackgroundThread.Weak ones, inside a
     * WeakReference; copy-on-write so entries can be removed while notifyAuthentication or
     * unregister iterates.
     */
    private final List<Object> authenticationListeners = new CopyOnWriteArrayList<>();
    private final List<LayerConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    /**
     * Written on the SDK's thread and read on callers' threads, hence volatile. connecting is also
     * set on the caller's thread before the task is queued, so a second connect returns at once.
     */
    private volatile boolean connected;
    private volatile boolean connecting;
    /**
     * Set while a nonce request is queued or running, so authenticate doesn't queue a second one.
     */
    private volatile boolean challenging;
    /**
     * Not thread-safe by itself, so every access holds its own lock; weak keys drop controllers
     * the app no longer holds.
     */
    private final Set<RecyclerViewController<?>> controllers = Collections.newSetFromMap(new WeakHashMap<RecyclerViewController<?>, Boolean>());
    /**
     * Touched only on the SDK's thread, so it has no lock.
     */
    private final List<Waiter> waiters = new ArrayList<>();
    /**
     * Non-null exactly while signed in; isAuthenticated is this test.
     */
    private volatile String userId;
    /**
     * Null while no user is signed in; set by openModel and cleared by deauthenticate.
     */
    private volatile SyncModel model;

    LayerClientImpl(Context context, String appId, Options options) {
        // The application context is kept, not the caller's; syncAll finds clients by comparing
        // this field with the application context by identity.
        this.context = context.getApplicationContext();
        this.appId = appId;
        // Null when appId doesn't end in a UUID.
        this.appUuid = toUuid(appId);
        this.options = options;
        this.preferences = new PreferenceStore(context.getApplicationContext());
        // The endpoints below are this base with path names appended, so the setting must end with
        // a slash.
        String server = System.getProperty("calroto.server.url", "https://sync.calroto.example/");
        this.transport = new TransportClient(
                ExecutorUtils.createUrlSet(server + "sync", server + "identity", server + "identity/token", server + "install"),
                headers(preferences.getString(SESSION_TOKEN)));
        this.userId = preferences.getString(SESSION_USER_ID);
        // The model of a restored session is opened now but starts only when connect succeeds.
        if (userId != null) openModel(userId);
        clients.add(this);
    }

    /**
     * On the push service's thread: each signed-in client of the app runs a sync more and waits
     * for it (a push is broadcast all the same when it can't); the answer is whether one of their
     * options says broadcastPushInForeground.
     */
    static boolean syncAll(Context app) {
        // Candidates are copied under the set's lock and the waiting happens outside it, so a slow
        // sync doesn't block new clients from registering.
        List<LayerClientImpl> current = new ArrayList<>();
        synchronized (clients) {
            for (LayerClientImpl client : clients) {
                // Only signed-in clients of this application, compared by identity.
                if (client.context == app && client.isAuthenticated()) current.add(client);
            }
        }
        boolean broadcastInForeground = false;
        for (LayerClientImpl client : current) {
            SyncModel model = client.model;
            if (model != null) {
                model.requestSync();
                try {
                    // An empty task on the client's single thread finishes only after every task
                    // queued ahead of it, so this waits up to PUSH_SYNC_TIMEOUT_MS for that work;
                    // a timeout or interruption just moves on to the next client.
                    client.executor.submit(() -> { }).get(PUSH_SYNC_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    // the push still tells of the message
                }
            }
            // One client asking for foreground broadcasts decides for all, even a client without a
            // model.
            broadcastInForeground |= client.options.broadcastPushInForeground;
        }
        return broadcastInForeground;
    }

    /**
     * The sync of the user's conversations, started once the client is connected too.
     */
    private void openModel(String userId) {
        // The model shares this client's thread and transport and reports its changes through
        // onSynced.
        model = new SyncModel(new SyncDatabase(context, appUuid, userId), transport, executor, appId, userId, options.historicSyncPolicy, this::onSynced);
        // When not yet connected, connect starts it later.
        if (connected) model.start();
    }

    /**
     * An app id ends in the app's UUID; one that doesn't (a placeholder) has none, and its header
     * goes out empty.
     */
    private static UUID toUuid(String appId) {
        try {
            return UUID.fromString(Uri.parse(appId).getLastPathSegment());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private ApiRequestHeaders headers(String sessionToken) {
        return new ApiRequestHeaders(appUuid, sessionToken, SDK_VERSION, USER_AGENT);
    }

    @Override
    public void connect() {
        // Already connected, or a connect in flight: nothing to do.
        if (connected || connecting) return;
        connecting = true;
        executor.execute(() -> {
            try {
                // Blocks the SDK's thread until the server answers, so tasks queued later wait
                // behind it.
                transport.sync(sync -> sync.connect(appId));
                // connected is raised before connecting falls, so a reader never sees both false
                // while a connect is succeeding.
                connected = true;
                connecting = false;
                // Starts a model that was opened while offline, such as a restored session's.
                if (model != null) model.start();
                notifyConnection(listener -> listener.onConnectionConnected(this));
            } catch (TransportException e) {
                connecting = false;
                notifyConnection(listener -> listener.onConnectionError(this, toLayerException(e)));
            }
        });
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Does nothing while signed in, or while a nonce is on its way.
     */
    @Override
    public void authenticate() {
        if (isAuthenticated() || challenging) return;
        challenging = true;
        executor.execute(() -> {
            try {
                String nonce = transport.sync(sync -> sync.getNonce(appId)).getNonce();
                // Cleared before the listeners hear, so a listener may ask for a new nonce right
                // away.
                challenging = false;
                notifyAuthentication(listener -> listener.onAuthenticationChallenge(this, nonce));
            } catch (TransportException e) {
                challenging = false;
                notifyAuthentication(listener -> listener.onAuthenticationError(this, toLayerException(e)));
            }
        });
    }

    /**
     * An answer that comes once a session exists (to a second challenge) is dropped.
     */
    @Override
    public void answerAuthenticationChallenge(String identityToken) {
        executor.execute(() -> {
            // Checked on the SDK's thread after any answer queued earlier has taken effect, so two
            // quick answers make only one session.
            if (isAuthenticated()) return;
            try {
                Session session = transport.sync(sync -> sync.authenticate(appId, identityToken)).getSession();
                // The session is stored before it is used, so a process that dies after this point
                // still restores it.
                preferences.putString(SESSION_TOKEN, session.getToken());
                preferences.putString(SESSION_USER_ID, session.getUserId());
                // Every later request carries the new token.
                transport.setHeaders(headers(session.getToken()));
                userId = session.getUserId();
                openModel(userId);
                // Listeners hear only after the model exists, so a query they start can find it.
                notifyAuthentication(listener -> listener.onAuthenticated(this, session.getUserId()));
            } catch (TransportException e) {
                notifyAuthentication(listener -> listener.onAuthenticationError(this, toLayerException(e)));
            }
        });
    }

    /**
     * The session ends here even when the server can't be told, so that no later user inherits it;
     * that failure is then reported as an authentication error.
     */
    @Override
    public void deauthenticate() {
        executor.execute(() -> {
            // Read before the headers are cleared, as it is the only copy left to send to the
            // server.
            String sessionToken = transport.getHeaders().getToken();
            preferences.remove(SESSION_TOKEN);
            preferences.remove(SESSION_USER_ID);
            transport.setHeaders(headers(null));
            userId = null;
            // The same lock that the controllers' queries hold, so the store doesn't close under a
            // running query.
            synchronized (this) {
                if (model != null) {
                    model.stop();
                    model.getStore().close();
                    model = null;
                }
            }
            try {
                // With no token there is nothing to end on the server, and listeners hear
                // onDeauthenticated straight away.
                if (sessionToken != null) transport.sync(sync -> sync.deauthenticate(sessionToken));
                notifyAuthentication(listener -> listener.onDeauthenticated(this));
            } catch (TransportException e) {
                notifyAuthentication(listener -> listener.onAuthenticationError(this, toLayerException(e)));
            }
        });
    }

    @Override
    public boolean isAuthenticated() {
        return userId != null;
    }

    @Override
    public LayerClient registerAuthenticationListener(LayerAuthenticationListener listener) {
        // Weak listeners are wrapped so the client doesn't keep them alive; a collected one is
        // dropped at the next notification.
        authenticationListeners.add(listener instanceof LayerAuthenticationListener.BackgroundThread.Weak
                ? new WeakReference<>(listener) : listener);
        return this;
    }

    @Override
    public LayerClient unregisterAuthenticationListener(LayerAuthenticationListener listener) {
        // Removes every entry that is, or wraps, this listener, so a listener registered twice is
        // removed both times.
        for (Object held : authenticationListeners) {
            if (held == listener || held instanceof WeakReference && ((WeakReference<?>) held).get() == listener) {
                authenticationListeners.remove(held);
            }
        }
        return this;
    }

    @Override
    public LayerClient registerConnectionListener(LayerConnectionListener listener) {
        connectionListeners.add(listener);
        return this;
    }

    @Override
    public Identity getAuthenticatedUser() {
        // Read once, so a sign-out between the test and the use can't slip a null in.
        String user = userId;
        return user == null ? null : new Identity(user);
    }

    @Override
    public <T extends Queryable> RecyclerViewController<T> newRecyclerViewController(Query<T> query, Collection<String> updateAttributes,
                                                                                    RecyclerViewController.Callback callback) {
        RecyclerViewController<T> controller = new RecyclerViewController<T>(query, callback) {
            @Override
            protected List<T> run(Query<T> query) {
                // on the main thread: deauthenticate closes the store only between queries
                synchronized (LayerClientImpl.this) {
                    // The model is read and queried under the lock deauthenticate takes, so a
                    // signed-out client yields an empty list rather than querying a closed store.
                    SyncModel current = model;
                    return current == null ? Collections.<T>emptyList() : current.query(query);
                }
            }
        };
        // The set is shared with onSynced, which copies it on the main thread.
        synchronized (controllers) {
            controllers.add(controller);
        }
        return controller;
    }

    @Override
    public MessagePart newMessagePart(String text) {
        return new MessagePart("text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Message newMessage(MessageOptions options, MessagePart... parts) {
        // The id is a fresh random UUID; the message holds the model current now, which is null
        // when no one is signed in.
        return new Message(model, Uri.parse("layer:///messages/" + UUID.randomUUID()), options, Arrays.asList(parts));
    }

    @Override
    public void waitForContent(Uri id, long timeoutMillis, ContentAvailableCallback callback) {
        // Runs on the SDK's thread, the only thread that touches waiters.
        executor.execute(() -> {
            Waiter waiter = new Waiter(id, callback);
            waiters.add(waiter);
            // A conversation that is already stored is answered at once and needs no timer.
            answerWaiters();
            if (!waiters.contains(waiter)) return;
            // Paired with await(..., false) when the waiter is answered or times out.
            if (model != null) model.await(id.getLastPathSegment(), true);
            executor.schedule(() -> {
                // remove returns false when answerWaiters got there first; in that case no failure
                // is reported.
                if (!waiters.remove(waiter)) return;
                if (model != null) model.await(id.getLastPathSegment(), false);
                LayerException failure = new LayerException(LayerException.Type.CONTENT_NOT_FOUND, "No " + id + " within " + timeoutMillis + " ms");
                mainThread.post(() -> callback.onContentFailed(this, id, failure));
            }, timeoutMillis, TimeUnit.MILLISECONDS);
        });
    }

    /**
     * It has no equals of its own, so lists find a waiter by identity and two waits for the same
     * id stay separate.
     */
    private static class Waiter {
        final Uri id;
        final ContentAvailableCallback callback;

        Waiter(Uri id, ContentAvailableCallback callback) {
            this.id = id;
            this.callback = callback;
        }
    }

    /**
     * On the SDK's thread: each waiter whose conversation is stored now is answered.
     */
    private void answerWaiters() {
        // A snapshot, so a sign-out can't null it mid-loop; with no model, nothing can be
        // answered.
        SyncModel current = model;
        if (current == null) return;
        // Iterates a copy because answered waiters are removed as it goes.
        for (Waiter waiter : new ArrayList<>(waiters)) {
            String conversationId = waiter.id.getLastPathSegment();
            if (!waiter.id.getPath().startsWith("/conversations/") || !current.getStore().hasConversation(conversationId)) continue;
            waiters.remove(waiter);
            current.await(conversationId, false);
            Conversation conversation = new Conversation(current, waiter.id);
            // The Conversation is built here and handed to the app on the main thread.
            mainThread.post(() -> waiter.callback.onContentAvailable(this, conversation));
        }
    }

    /**
     * On the SDK's thread, after the sync changed what it stores.
     */
    private void onSynced() {
        // Waiters are answered first, on the SDK's thread, before controllers run again on the
        // main one.
        answerWaiters();
        mainThread.post(() -> {
            List<RecyclerViewController<?>> current;
            synchronized (controllers) {
                // Copied under the lock so the controllers execute without holding it, as their
                // queries take the client's lock.
                current = new ArrayList<>(controllers);
            }
            for (RecyclerViewController<?> controller : current) controller.execute();
        });
    }

    /**
     * A refusal that the server names is the app's to act on; anything else (no connection, an
     * unreadable reply) is unknown.
     */
    private static LayerException toLayerException(TransportException e) {
        // Any error code from the server counts as UNAUTHORIZED, whatever the code is.
        LayerException.Type type = e.getErrorCode() != null ? LayerException.Type.UNAUTHORIZED : LayerException.Type.UNKNOWN;
        return new LayerException(type, e.getMessage(), e);
    }

    private interface Event<L> {
        void on(L listener);
    }

    @SuppressWarnings("unchecked")
    private void notifyAuthentication(Event<LayerAuthenticationListener> event) {
        for (Object held : authenticationListeners) {
            LayerAuthenticationListener listener = held instanceof WeakReference
                    ? ((WeakReference<LayerAuthenticationListener>) held).get() : (LayerAuthenticationListener) held;
            // A collected weak listener is pruned here.
            if (listener == null) {
                authenticationListeners.remove(held);
            } else if (listener instanceof LayerAuthenticationListener.BackgroundThread) {
                event.on(listener);
            } else {
                mainThread.post(() -> event.on(listener));
            }
        }
    }

    private void notifyConnection(Event<LayerConnectionListener> event) {
        for (LayerConnectionListener listener : connectionListeners) {
            // Connection listeners always hear on the main thread.
            mainThread.post(() -> event.on(listener));
        }
    }
}
