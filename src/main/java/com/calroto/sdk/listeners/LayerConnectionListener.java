package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

/**
 * Hears whether the client reaches the chat server; called on the main thread.
 */
public interface LayerConnectionListener {
    /**
     * These methods run on the main thread, so long work here holds up the UI.
     */
    void onConnectionConnected(LayerClient client);

    void onConnectionDisconnected(LayerClient client);

    void onConnectionError(LayerClient client, LayerException exception);
}
