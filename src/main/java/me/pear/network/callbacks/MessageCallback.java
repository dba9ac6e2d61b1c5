/*
 * Adds delivery of a plain server message string to ErrorCallback.
 */
package me.pear.network.callbacks;

public interface MessageCallback extends ErrorCallback {
    void onMessage(String message);
}
