package com.calroto.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calroto.common.concurrent.NamedThreadPoolExecutor;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.logging.ExecutorUtils;
import com.calroto.sdk.internal.logging.PreferenceStore;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.transport.response.ApiRequestHeaders;
import com.calroto.transport.response.TransportClient;
import com.calroto.transport.response.TransportException;
import com.calroto.transport.thrift.sync.Session;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's LayerClient. Its calls to the chat server run one at a time on the SDK's own thread.
 * The session's token and user id are kept in the SDK's preferences, so a session outlives the
 * process until deauthenticate ends it.
 */
class LayerClientImpl extends LayerClient {
    private static final String SESSION_TOKEN = "session_token";
    private static final String SESSION_USER_ID = "session_user_id";
    private static final String SDK_VERSION = "1.0";
    private static final String USER_AGENT = "calroto-android/" + SDK_VERSION;

    private final String appId;
    private final UUID appUuid;
    private final Options options;
    private final PreferenceStore preferences;
    private final TransportClient transport;
    private final Executor executor = new NamedThreadPoolExecutor("calroto", 1, 30, TimeUnit.SECONDS);
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Object> authenticationListeners = new CopyOnWriteArrayList<>();
    private final List<LayerConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;
    private volatile boolean connecting;
    private volatile boolean challenging;
    private volatile String userId;

    LayerClientImpl(Context context, String appId, Options options) {
        this.appId = appId;
        this.appUuid = toUuid(appId);
        this.options = options;
        this.preferences = new PreferenceStore(context.getApplicationContext());
        String server = System.getProperty("calroto.server.url", "https://sync.calroto.example/");
        this.transport = new TransportClient(
                ExecutorUtils.createUrlSet(server + "sync", server + "identity", server + "identity/token", server + "install"),
                headers(preferences.getString2(SESSION_TOKEN)));
        this.userId = preferences.getString2(SESSION_USER_ID);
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
        if (connected || connecting) return;
        connecting = true;
        executor.execute(() -> {
            try {
                transport.sync(sync -> sync.connect(appId));
                connected = true;
                connecting = false;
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
            if (isAuthenticated()) return;
            try {
                Session session = transport.sync(sync -> sync.authenticate(appId, identityToken)).getSession();
                preferences.putString(SESSION_TOKEN, session.getToken());
                preferences.putString(SESSION_USER_ID, session.getUserId());
                transport.setHeaders(headers(session.getToken()));
                userId = session.getUserId();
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
            String sessionToken = transport.getHeaders().getToken();
            preferences.remove(SESSION_TOKEN);
            preferences.remove(SESSION_USER_ID);
            transport.setHeaders(headers(null));
            userId = null;
            try {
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
        authenticationListeners.add(listener instanceof LayerAuthenticationListener.BackgroundThread.Weak
                ? new WeakReference<>(listener) : listener);
        return this;
    }

    @Override
    public LayerClient unregisterAuthenticationListener(LayerAuthenticationListener listener) {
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

    /**
     * A refusal that the server names is the app's to act on; anything else (no connection, an
     * unreadable reply) is unknown.
     */
    private static LayerException toLayerException(TransportException e) {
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
            mainThread.post(() -> event.on(listener));
        }
    }
}
