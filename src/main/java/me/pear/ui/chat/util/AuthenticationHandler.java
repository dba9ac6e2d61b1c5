package me.pear.ui.chat.util;

import com.calroto.sdk.listeners.LayerAuthenticationListener;

/**
 * Layer authentication listener of the BackgroundThread.Weak kind that can also report whether it
 * is valid.
 */
public interface AuthenticationHandler<Tcredentials> extends LayerAuthenticationListener
        .BackgroundThread.Weak {

    boolean isValid();

    interface AuthenticationCallback {

        void onSuccess(AuthenticationHandler provider, String userId);

        void onError(AuthenticationHandler provider, String errorMessage);

    }

}
