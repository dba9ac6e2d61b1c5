// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), a sign-in service that can't
// be had here. A login shows no Facebook screen: it signs in at once as the account that the
// setting (system property) stubs.facebook.account describes, e.g.
//   id=1001;gender=female;birthday=01/31/1990;permissions=public_profile,email,user_birthday
// (birthday as Facebook gives it, MM/dd/yyyy; a field left out is one the account doesn't share;
// without "permissions" every requested permission is granted). The account grants those of the
// requested permissions that it lists, and its access token is the same at each login. Without
// the setting the login is cancelled. The callback runs on the main thread, as the SDK's does.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The CallbackManager is ignored here, while in the SDK the callback runs only once that
     * manager is handed the activity's result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> callback = this.callback;
        String setting = System.getProperty("stubs.facebook.account", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (setting.isEmpty()) {
                callback.onCancel();
                return;
            }
            Map<String, String> account = new HashMap<>();
            for (String entry : setting.split(";")) {
                String[] pair = entry.split("=", 2);
                account.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
            }
            Set<String> granted = new HashSet<>(permissions);
            if (account.containsKey("permissions")) {
                granted.retainAll(Arrays.asList(account.remove("permissions").split("\\s*,\\s*")));
            }
            AccessToken token = new AccessToken("facebook-token-" + account.get("id"), granted, account);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
