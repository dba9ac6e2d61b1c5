/*
 * Registers users with the backend, either by email and password or with OAuth data, and saves the
 * session locally on success. In both flows a successful response must carry an AUTH-TOKEN header.
 * The token, the user parsed from the response body and the Firebase token that was sent are then
 * written to LocalStorage, analytics identifies the user and records the event, and the callback
 * receives the body. Email sign-up also sets its own first-run and login flags and can pass on a
 * server message, while OAuth sign-up reports only generic failures.
 */
package me.pear.network.actions;

import android.content.Context;

import com.google.gson.Gson;

import me.pear.analytics.Analytics;
import me.pear.analytics.AnalyticsConstants;
import me.pear.data.LocalStorage;
import me.pear.data.keys.CacheKey;
import me.pear.data.keys.FlagKey;
import me.pear.data.keys.TokenKey;
import me.pear.network.ApiClient;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.DataCallback;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.oauth.OauthRequest;
import me.pear.network.models.registration.GeneralUserRequest;
import me.pear.network.models.user.User;
import me.pear.network.status.NetworkError;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRegistration {

    public static void registerUser(Context context, String email, String password, DataCallback<ResponseBody> callback){
        if (CallbackFactory.checkConnectivity(context, callback)) {
            // Read before the request so the exact value sent can be stored as FIREBASE_TOKEN_SEND
            // on success; an empty string is used when none is stored.
            String fcmToken = LocalStorage.open(context).getToken(TokenKey.FIREBASE_TOKEN, "");

            GeneralUserRequest request = new GeneralUserRequest(email, password, fcmToken);

            ApiClient.getInstance().getApi().createSession(request).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A successful status, a body, the headers, an AUTH-TOKEN header and a
                    // non-null callback are all required. A successful response without AUTH-TOKEN
                    // falls through to GENERAL_ERROR.
                    if (response != null && response.isSuccessful() && response.body() != null && response.headers() != null
                            && response.headers().get("AUTH-TOKEN") != null && callback != null) {
                        try {

                            // The body is read into a string before anything is stored. A read or
                            // JSON parse exception is caught here and ends in notifyFailure.
                            String userString = response.body().string();

                            // SHOW_TUTORIAL and USER_LOGGED_IN become true and FACEBOOK_USER
                            // false, marking an email account.
                            LocalStorage.open(context)
                                    .putToken(TokenKey.AUTHORIZATION_TOKEN, response.headers().get("AUTH-TOKEN"))
                                    .putObject(CacheKey.USER, new Gson().fromJson(userString, User.class))
                                    .putToken(TokenKey.FIREBASE_TOKEN_SEND, fcmToken)
                                    .putFlag(FlagKey.SHOW_TUTORIAL, true)
                                    .putFlag(FlagKey.USER_LOGGED_IN, true)
                                    .putFlag(FlagKey.FACEBOOK_USER, false);

                            Analytics.identifyUser(context);
                            Analytics.track(context, AnalyticsConstants.EventCategory.LOGIN);

                            callback.onSuccess(response.body());
                            // Returning here skips the failure notice at the end of onResponse.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response != null && response.errorBody() != null && callback != null) {

                        // An error response prefers the server's own message. If the parsed error
                        // has a message the callback gets onMessage; otherwise it gets onError
                        // with GENERAL_ERROR.
                        me.pear.network.models.general.Error error = CallbackFactory.parseErrorBody(response.errorBody());

                        if (error != null && error.getError() != null && error.getError().getMessage() != null) {
                            callback.onMessage(error.getError().getMessage());
                        } else {
                            callback.onError(NetworkError.GENERAL_ERROR);
                        }
                        return;
                    }
                    // Reached when the success branch threw, or when the response matched neither
                    // branch, for example because the callback is null.
                    CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }
            });
        }
    }

    public static void registerWithOauth(Context context, OauthRequest request, ResponseCallback<ResponseBody> callback){
        if(CallbackFactory.checkConnectivity(context, callback)){

            ApiClient.getInstance().getApi().createOauth(request).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.isSuccessful() && response.body() != null && response.headers() != null
                            && response.headers().get("AUTH-TOKEN") != null && callback != null) {
                        try {
                            String userString = response.body().string();

                            // Unlike registerUser, this writes no tutorial or login flags.
                            // FacebookLogin sets FACEBOOK_USER after onSuccess.
                            LocalStorage.open(context)
                                    .putToken(TokenKey.AUTHORIZATION_TOKEN, response.headers().get("AUTH-TOKEN"))
                                    .putObject(CacheKey.USER, new Gson().fromJson(userString, User.class))
                                    .putToken(TokenKey.FIREBASE_TOKEN_SEND, request.getFcmToken());

                            Analytics.identifyUser(context);
                            // The sign-up event records Facebook as the method and the current
                            // time in milliseconds as the creation value.
                            Analytics.track(context, AnalyticsConstants.EventCategory.SIGN_UP,
                                    Analytics.createEntry(AnalyticsConstants.EventField.TYPE, AnalyticsConstants.SignUpMethod.FACEBOOK.getValue()),
                                    Analytics.createEntry(AnalyticsConstants.EventField.CREATED, String.valueOf(System.currentTimeMillis()))
                            );
                            callback.onSuccess(response.body());
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Error bodies are not parsed in this flow, so every failure arrives as
                    // GENERAL_ERROR.
                    CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }
            });
        }
    }
}
