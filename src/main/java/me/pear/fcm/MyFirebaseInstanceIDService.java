/*
 * Reacts to an FCM token refresh. It reads the new token and stores it under FIREBASE_TOKEN. When
 * the USER_LOGGED_IN flag is set and a user object is cached, it also uploads the token through
 * UserRepository. A token that arrives before login is only stored.
 */
package me.pear.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calroto.sdk.services.LayerFcmInstanceIdService;

import timber.log.Logger;

import me.pear.data.AppCache;
import me.pear.data.LocalStorage;
import me.pear.data.keys.FlagKey;
import me.pear.data.keys.TokenKey;
import me.pear.network.actions.UserRepository;
import me.pear.network.models.user.User;
import me.pear.util.CommonUtils;

public class MyFirebaseInstanceIDService extends LayerFcmInstanceIdService {

    private void resyncSession() {
        UserRepository.uploadFcmToken(getApplicationContext());
    }

    /**
     * Saves FCM token in local storage for further use.
     * If user is logged in and cached - resyncs the session.
     */
    private void saveFcmToken(String token) {

        LocalStorage localStorage = LocalStorage.open(getApplicationContext());
        localStorage.putToken(TokenKey.FIREBASE_TOKEN, token);

        // A missing flag reads as false, so before any login the token is only stored.
        if (localStorage.getFlag(FlagKey.USER_LOGGED_IN, false)) {
            // Check if user was cached
            User user = AppCache.getUser(getApplicationContext());

            if (user != null) {
                this.resyncSession();
            }
        }
    }

    @Override
    public void onTokenRefresh() {
        // The base service's refresh handling runs before the token is saved here.
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.debug("FCM token refreshed");

        // A null or whitespace-only token is neither stored nor uploaded.
        if (!CommonUtils.isBlank(refreshedToken)) {
            saveFcmToken(refreshedToken);
        }
    }
}
