package me.pear.fcm.model;

/**
 * Contains the valid keys for push data
 */
public enum PushDataKey {
    BODY("body"),
    TITLE("title"),
    ID("id"),
    NAME("name"),
    IMAGE("image"),
    TYPE("type");

    /**
     * The wire key a push payload carries for this entry, returned by getValue.
     */
    private String name;

    PushDataKey(String name) {
        this.name = name;
    }

    public String getValue() {
        return name;
    }
}
