package me.pear.ui.chat.auth;

import com.calroto.sdk.listeners.LayerAuthenticationListener;

/**
 * Layer authentication listener of the BackgroundThread.Weak kind that can also report whether it
 * has a session.
 */
public interface Authenticator<Tcredentials> extends LayerAuthenticationListener
        .BackgroundThread.Weak {

    /**
     * Lets callers tell whether a session already exists without going through the listener
     * callbacks.
     */
    boolean hasSession();

    interface Listener {

        /**
         * Each callback names the authenticator that reported, so one listener can serve several
         * of them.
         */
        void onAuthenticated(Authenticator provider, String userId);

        void onAuthenticationFailed(Authenticator provider, String errorMessage);

    }

}
