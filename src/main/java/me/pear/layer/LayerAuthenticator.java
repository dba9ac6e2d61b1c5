/*
 * Answers the LayerClient's authentication challenges by sending the stored authorization token
 * and the challenge nonce to LayerTokenActions for an identity token. It saves that token as the
 * Layer session and passes it back to the client. The flow runs onAuthenticationChallenge,
 * answerChallenge, requestIdentityToken, then completeChallenge, after which onAuthenticated
 * connects the client and notifies the listener. Sessions persist in LocalStorage under
 * LAYER_AUTH_TOKEN, so hasSession reflects whatever an earlier run stored.
 */
package me.pear.layer;

import android.content.Context;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

import timber.log.Logger;

import me.pear.data.LocalStorage;
import me.pear.data.keys.TokenKey;
import me.pear.layer.session.LayerSession;
import me.pear.network.actions.LayerTokenActions;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.status.NetworkError;
import me.pear.ui.chat.auth.Authenticator;
import me.pear.util.CommonUtils;

public class LayerAuthenticator implements Authenticator<LayerSession> {
    private final LocalStorage settings;
    private Authenticator.Listener listener;

    public LayerAuthenticator(Context context) {
        settings = LocalStorage.open(context);
    }

    /**
     * Without a stored authorization token the challenge goes unanswered, and only a log entry
     * records it; the listener is not called.
     */
    private void answerChallenge(final LayerClient client, final String nonce) {
        String token = settings.getToken(TokenKey.AUTHORIZATION_TOKEN, null);

        if (CommonUtils.isBlank(token)) {
            Logger.error("Can't respond to the authorization challenge!");
            return;
        }
        requestIdentityToken(token, client, nonce);
    }

    private void requestIdentityToken(final String authToken, final LayerClient client, final String nonce) {
        LayerTokenActions.fetchLayerToken(authToken, nonce, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String identityToken) {
                Logger.error("Successfully retrieved layer identity token");
                completeChallenge(client, identityToken);
            }

            @Override
            public void onError(NetworkError error) {
                // A failed token fetch is reported to the listener only; the client's challenge
                // stays unanswered.
                if (listener != null) {
                    listener.onAuthenticationFailed(LayerAuthenticator.this, "Requesting authentication failed!");
                }
            }
        });
    }

    private LayerSession loadSession() {
        if (!settings.contains(TokenKey.LAYER_AUTH_TOKEN)) {
            return null;
        }
        return new LayerSession(settings.getToken(TokenKey.LAYER_AUTH_TOKEN, null));
    }

    /**
     * The session is stored before the challenge is answered, so it is already saved by the time
     * the client can report authentication.
     */
    private void completeChallenge(LayerClient client, String identityToken) {
        storeSession(new LayerSession(identityToken));
        client.answerAuthenticationChallenge(identityToken);
    }

    /**
     * A null session or a null token removes the stored entry, so withSession(null) makes
     * hasSession return false.
     */
    private void storeSession(LayerSession session) {
        if (session == null || session.getSessionToken() == null) {
            settings.remove(TokenKey.LAYER_AUTH_TOKEN);
        } else {
            settings.putToken(TokenKey.LAYER_AUTH_TOKEN, session.getSessionToken());
        }
    }

    public Authenticator<LayerSession> withSession(LayerSession session) {
        storeSession(session);
        return this;
    }

    @Override
    public boolean hasSession() {
        // True only when a LAYER_AUTH_TOKEN entry exists and reads back non-null.
        LayerSession layerSession = loadSession();
        return layerSession != null && layerSession.getSessionToken() != null;
    }

    @Override
    public void onAuthenticated(LayerClient client, String userId) {
        Logger.debug("Authenticated with Layer, user ID: " + userId);
        client.connect();
        if (listener != null) {
            listener.onAuthenticated(this, userId);
        }
    }

    @Override
    public void onAuthenticationChallenge(LayerClient client, String nonce) {
        Logger.debug("Received challenge: " + nonce);
        answerChallenge(client, nonce);
    }

    @Override
    public void onAuthenticationError(LayerClient client, LayerException exception) {
        String message = "Failed to authenticate with Layer: " + exception.getMessage();
        Logger.error(message, exception);
        if (listener != null) {
            listener.onAuthenticationFailed(this, message);
        }
    }

    @Override
    public void onDeauthenticated(LayerClient client) {
        Logger.debug("Deauthenticated with Layer");
    }
}
