/*
 * Lists the kinds of push notification; fromName matches exact, case-sensitive constant names and
 * maps anything else, including null, to OTHER.
 */
package me.pear.fcm.model;

public enum NotificationType {
    NEWMATCH,
    NEWCONVERSATION,
    ADMINMESSAGE,
    OTHER,
    LAYER,
    ;

    public static NotificationType fromName(String name) {
        for (NotificationType notificationType : NotificationType.values()) {
            if (notificationType.name().equals(name)) {
                return notificationType;
            }
        }
        return NotificationType.OTHER;
    }
}
