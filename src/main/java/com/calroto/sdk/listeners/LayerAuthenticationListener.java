package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

/**
 * Hears how the client's session goes. The client calls it on the main thread, or, if it is a
 * BackgroundThread listener, on the SDK's own thread; a BackgroundThread.Weak listener is held only
 * weakly, so whoever registers it keeps it.
 */
public interface LayerAuthenticationListener {
    void onAuthenticated(LayerClient client, String userId);

    void onDeauthenticated(LayerClient client);

    /**
     * The app answers with an identity token for this nonce through answerAuthenticationChallenge.
     */
    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException exception);

    /**
     * A listener of this type is called on the SDK's thread, not the main thread, so it must not
     * touch views directly.
     */
    interface BackgroundThread extends LayerAuthenticationListener {
        /**
         * This listener is held weakly, so one that nothing else references can be collected and
         * stops hearing.
         */
        interface Weak extends BackgroundThread {
        }
    }
}
