// Stand-in for the Facebook SDK's LoginResult (com.facebook.login), a sign-in service that can't be
// had here: the access token of a login.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
