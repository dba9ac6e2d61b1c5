package me.pear.data.keys;

/**
 * This class stores flag that will be used in local storage
 */
public enum FlagKey {
    /**
     * Stored under each constant's name, so renaming a constant loses its saved value.
     */
    USER_LOGGED_IN,
    SHOW_TUTORIAL,
    SHOW_EXPIRING_MATCHES_DIALOG,
    SHOW_ELIMINATION_DIALOG,
    SHOW_DOUBLE_TAP_DIALOG,
    FACEBOOK_USER
}
