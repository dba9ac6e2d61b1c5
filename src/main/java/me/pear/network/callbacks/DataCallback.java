/*
 * Adds a typed success result to MessageCallback's message and error reports.
 */
package me.pear.network.callbacks;

public interface DataCallback<T> extends MessageCallback {
    void onSuccess(T result);
}
