package com.calroto.sdk.internal.messaging;

import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

/**
 * What conversations and messages ask of the SDK: the sync model of the signed-in user.
 */
public interface Messenger {
    void send(Conversation conversation, Message message);

    void send(Conversation conversation, LayerTypingIndicatorListener.TypingIndicator indicator);

    /**
     * Answers from the store at once, while send and markAsRead may take effect later, on the
     * SDK's thread.
     */
    boolean isDeleted(Conversation conversation);

    void markAsRead(Message message);
}
