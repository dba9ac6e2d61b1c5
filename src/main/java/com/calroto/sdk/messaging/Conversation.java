package com.calroto.sdk.messaging;

import android.net.Uri;

import com.calroto.sdk.internal.messaging.Messenger;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.query.Queryable;

/**
 * A conversation of the signed-in user, identified by its Uri, layer:///conversations/<id>, where
 * the id is the one the app's backend gave the chat conversation.
 */
public class Conversation implements Queryable {
    private final Messenger messenger;
    private final Uri id;

    public Conversation(Messenger messenger, Uri id) {
        this.messenger = messenger;
        this.id = id;
    }

    public Uri getId() {
        return id;
    }

    /**
     * The message shows at once as pending and goes to the server with the next sync.
     */
    public void send(Message message) {
        messenger.send(this, message);
    }

    public void send(LayerTypingIndicatorListener.TypingIndicator indicator) {
        messenger.send(this, indicator);
    }

    /**
     * True once the server has deleted the conversation (e.g. its pair unmatched) and the SDK has
     * removed its messages.
     */
    public boolean isDeleted() {
        // The messenger is asked on each call, so the answer can turn true after this object was
        // made.
        return messenger.isDeleted(this);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash rest on the id alone, so two instances for the same Uri are one key in
        // a set or map.
        return o instanceof Conversation && id.equals(((Conversation) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
