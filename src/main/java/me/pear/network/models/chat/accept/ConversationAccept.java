/*
 * A request body that carries a single accepted flag.
 */
package me.pear.network.models.chat.accept;

public class ConversationAccept {

    private boolean accepted;

    public ConversationAccept(boolean accepted) {
        this.accepted = accepted;
    }

}
