package com.calroto.sdk.messaging;

/**
 * A user of the chat: a conversation's participant, a message's sender, the signed-in user. Its
 * user id is the one the app's identity token names.
 */
public class Identity {
    private final String userId;

    public Identity(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        // Identities are equal by user id alone; the id must not be null, since both equals and
        // hashCode call into it.
        return o instanceof Identity && userId.equals(((Identity) o).userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }

    @Override
    public String toString() {
        return "Identity{" + userId + "}";
    }
}
