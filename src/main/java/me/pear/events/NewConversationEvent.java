package me.pear.events;

/**
 * Posted when the server reports it for the user with this id and name.
 */
public class NewConversationEvent {

    /**
     * Final and set only here, so an event keeps the id and name it was posted with.
     */
    private final String id;
    private final String name;

    public NewConversationEvent(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
