package me.pear.network.actions;

import android.content.Context;

import timber.log.Logger;

import me.pear.data.LocalStorage;
import me.pear.data.keys.TokenKey;
import me.pear.network.ApiClient;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.callbacks.SimpleErrorCallback;
import me.pear.network.models.user.UpdateUserRequest;
import me.pear.network.models.user.User;
import me.pear.network.status.NetworkError;
import me.pear.util.CommonUtils;

/**
 * Static helpers for reading, updating and deleting the signed-in user.
 */
public class UserRepository {

    /**
     * Sends the stored push token to the server as a partial user update.
     */
    public static void uploadFcmToken(Context context) {
        final String token = LocalStorage.open(context).getToken(TokenKey.FIREBASE_TOKEN, "");
        // A blank or missing token is never sent.
        if (CommonUtils.isBlank(token)) {
            return;
        }
        // Only the push token field is set, so the update carries just that value.
        final User user = new User();
        user.setAndroidPushNotificationToken(token);
        updateUser(context, user, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User userResponse) {
                Logger.debug("FCM token updated successfully");
                // The sent token is recorded under a separate key only after the server accepts
                // it. A failed upload leaves that key unchanged.
                LocalStorage.open(context).putToken(TokenKey.FIREBASE_TOKEN_SEND, token);
            }

            // Errors are ignored, so a failed upload is not retried from here.
            @Override
            public void onError(NetworkError error) {
                // Do nothing
            }
        });
    }

    /**
     * Fetch current user
     *
     * @param context  used to check connectivity and build the auth header
     * @param callback callback to notify about result
     */
    public static void fetchUser(Context context, ResponseCallback<User> callback) {
        // With no connectivity, no request is enqueued.
        if (CallbackFactory.checkConnectivity(context, callback)) {
            ApiClient.getInstance().getApi().getCurrentUser(CallbackFactory.buildAuthHeader(context))
                    .enqueue(CallbackFactory.createCallback(response -> response.body() != null, callback));
        }
    }

    /**
     * Delete current user
     *
     * @param context  used to check connectivity and build the auth header
     * @param callback callback to notify about result
     */
    public static void deleteUser(Context context, SimpleErrorCallback callback) {
        // Deletion uses the basic callback, so no response body is read.
        if (CallbackFactory.checkConnectivity(context, callback)) {
            ApiClient.getInstance().getApi().deleteUser(CallbackFactory.buildAuthHeader(context))
                    .enqueue(CallbackFactory.createBasicCallback(callback));
        }
    }

    /**
     * Update user
     *
     * @param context  used to check connectivity and build the auth header
     * @param user     user object to be updated
     * @param callback callback to notify about result
     */
    public static void updateUser(Context context, User user, ResponseCallback<User> callback) {
        // The user is wrapped in an UpdateUserRequest before it is sent as the PATCH body.
        if (CallbackFactory.checkConnectivity(context, callback)) {
            ApiClient.getInstance().getApi().updateUser(CallbackFactory.buildAuthHeader(context),
                    new UpdateUserRequest(user)).enqueue(CallbackFactory.createCallback(response -> response.body() != null, callback));
        }
    }

}
