package com.calroto.sdk.listeners;

/**
 * Typing indicators: what a user's client tells the others of a conversation while the user types
 * (Conversation.send(TypingIndicator)).
 */
public interface LayerTypingIndicatorListener {
    /**
     * These are the two states that an indicator tells the conversation's other participants.
     */
    enum TypingIndicator {
        STARTED,
        FINISHED
    }
}
