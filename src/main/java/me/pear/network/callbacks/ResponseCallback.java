/*
 * Extends ErrorCallback with a success method that receives the typed response.
 */
package me.pear.network.callbacks;

public interface ResponseCallback<T> extends ErrorCallback{
    void onSuccess(T response);
}
