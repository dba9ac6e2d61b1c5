/*
 * Receives the final outcome of a Facebook login: completion, or a FacebookError saying why it
 * failed.
 */
package me.pear.network.callbacks;

import me.pear.network.actions.FacebookLogin;

public interface AuthCallback {
    void onComplete();
    void onFailure(FacebookLogin.FacebookError error);
}
