/*
 * Base callback for any request that can fail with a NetworkError.
 */
package me.pear.network.callbacks;

import me.pear.network.status.NetworkError;

public interface ErrorCallback {
    void onError(NetworkError networkError);
}
