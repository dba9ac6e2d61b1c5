package me.pear.events;

/**
 * Posted when the user with this id and name has unmatched the signed-in user.
 */
public class UserUnmatchEvent {

    /**
     * Final; subscribers read them through the getters but cannot change them.
     */
    private final String id;
    private final String name;

    public UserUnmatchEvent(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
