package me.pear.fcm.models;

import me.pear.fcm.model.NotificationType;

/**
 * What a notification shows and where tapping it leads: the fields of a push's data (PushDataKey),
 * or those the chat receiver fills in. A push without a type counts as OTHER and is shown.
 */
public class PushNotificationData {

    /**
     * All of these start null. A push may leave any of them unset, so readers must allow for null.
     */
    private String body;
    private String title;
    private String id;
    private String name;
    private String image;
    private NotificationType type = NotificationType.OTHER;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only a setter exists for the name; nothing in this class reads it back.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public NotificationType getType() {
        return type;
    }

    /**
     * Passing null replaces the OTHER default with null.
     */
    public void setType(NotificationType type) {
        this.type = type;
    }
}
