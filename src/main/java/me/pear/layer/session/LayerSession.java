/*
 * Holds one session token string, fixed at construction and readable through getSessionToken.
 */
package me.pear.layer.session;

public class LayerSession {

    private final String sessionToken;

    public LayerSession(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
