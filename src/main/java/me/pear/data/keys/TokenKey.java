package me.pear.data.keys;

/**
 * This class stores token and flag key names that will be used in local storage
 */
public enum TokenKey {
    /**
     * Constant names are the storage keys; logout clears all of these except FIREBASE_TOKEN.
     */
    AUTHORIZATION_TOKEN,
    FIREBASE_TOKEN,
    FIREBASE_TOKEN_SEND,
    LAYER_AUTH_TOKEN
}
