/*
 * Works as a one-shot listener for a deauthenticate request. On either deauthentication or an
 * authentication error it unregisters itself from the LayerClient and then notifies the optional
 * callback, so the caller continues whether or not deauthentication succeeded. Authentication and
 * challenge events are ignored.
 */
package me.pear.layer;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;

import timber.log.Logger;

import me.pear.layer.callbacks.LayerEventListener;

public class DeauthenticationListener implements LayerAuthenticationListener {
    private LayerEventListener callback;

    public DeauthenticationListener(LayerEventListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthenticated(LayerClient layerClient, String userId) {
    }

    @Override
    public void onDeauthenticated(LayerClient layerClient) {
        Logger.error("Successfully deauthenticated with Layer");
        // Unregistering here stops a later authentication cycle on the same client from firing
        // this callback again.
        layerClient.unregisterAuthenticationListener(this);
        if (callback != null) {
            callback.onLayerEvent();
        }
    }

    @Override
    public void onAuthenticationChallenge(LayerClient layerClient, String nonce) {
    }

    @Override
    public void onAuthenticationError(LayerClient layerClient, LayerException e) {
        Logger.error("Error while deauthenticating with Layer");
        layerClient.unregisterAuthenticationListener(this);
        if (callback != null) {
            callback.onLayerEvent();
        }
    }
}
