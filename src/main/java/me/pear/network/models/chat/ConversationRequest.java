/*
 * A generic wrapper that nests any payload under a field named conversation.
 */
package me.pear.network.models.chat;

public class ConversationRequest<T> {

    private T conversation;

    public ConversationRequest (T conversation) {
        this.conversation = conversation;
    }

}
