package me.pear.network.callbacks;

/**
 * Adds a failure callback that takes no arguments to ErrorCallback.
 */
public interface SimpleErrorCallback extends ErrorCallback {
    void onFailure();
}
