// Stand-in for the Facebook SDK's AccessToken (com.facebook), a sign-in service that can't be had
// here: the token of the account that LoginManager signed in as, with the permissions it granted
// and the account's profile fields, which GraphRequest answers from.
package com.facebook;

import java.util.Map;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;
    final Map<String, String> profile;

    public AccessToken(String token, Set<String> permissions, Map<String, String> profile) {
        this.token = token;
        this.permissions = permissions;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only a static field here; the SDK also caches the token.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
