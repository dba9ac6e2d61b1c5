package me.pear.network.callbacks;

/**
 * Adds a success callback that takes no arguments to ErrorCallback.
 */
public interface SimpleErrorCallback extends ErrorCallback {
    void onSuccess();
}
