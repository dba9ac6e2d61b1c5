/*
 * Turns Retrofit call outcomes into either a success report or a NetworkError, and adds small
 * helpers for the auth header, parsing error bodies, checking connectivity and building plain-text
 * bodies. Both callback factories follow one rule. Success is reported only for a successful
 * response with a non-null callback. Otherwise a 401 maps to AUTHORIZATION and everything else
 * maps to GENERAL_ERROR, including transport failures seen in onFailure. Every failure goes
 * through notifyFailure, so a null callback is skipped without error. checkConnectivity returns
 * whether the caller may go on and reports NO_INTERNET itself when it may not.
 */
package me.pear.network.callback;

import android.content.Context;

import com.google.gson.Gson;

import me.pear.data.LocalStorage;
import me.pear.data.keys.TokenKey;
import me.pear.network.callbacks.ErrorCallback;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.callbacks.ResponseFilter;
import me.pear.network.callbacks.SimpleErrorCallback;
import me.pear.network.models.general.Error;
import me.pear.network.status.NetworkError;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallbackFactory {

    /**
     * Use this for calls whose body is not needed. A successful response with a null callback is
     * not 401, so it falls to GENERAL_ERROR, which notifyFailure then drops.
     */
    public static Callback<Object> createBasicCallback(final SimpleErrorCallback callback) {
        return new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // A successful response with a non-null callback reports onSuccess and returns;
                // anything else falls through to the 401 check.
                if (response != null && response.isSuccessful() && callback != null) {
                    callback.onSuccess();
                    return;
                }
                // A null response also lands in the else branch and is reported as GENERAL_ERROR.
                if (response != null && response.code() == 401) {
                    notifyFailure(callback, NetworkError.AUTHORIZATION);
                } else {
                    notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Retrofit calls onFailure when no HTTP response was obtained, such as a network
                // exception or a failure building the request or processing the response, so no
                // status code is available.
                t.printStackTrace();
                notifyFailure(callback, NetworkError.GENERAL_ERROR);
            }
        };
    }

    /**
     * The filter lets a 2xx response still count as a failure. For example, a 200 that the filter
     * rejects reports GENERAL_ERROR, and a 401 reports AUTHORIZATION.
     */
    public static <T> Callback<T> createCallback(final ResponseFilter<T> filter, final ResponseCallback<T> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Success needs a non-null response, isSuccessful(), a non-null filter and filter
                // acceptance; a null filter always ends in failure.
                if (response != null && response.isSuccessful() && filter != null && filter.accept(response)) {
                    // If the filter accepts but the callback is null, control falls through to the
                    // failure branch, where notifyFailure does nothing.
                    if (callback != null) {
                        callback.onSuccess(response.body());
                        return;
                    }
                }

                if(response != null && response.code() == 401) {
                    notifyFailure(callback, NetworkError.AUTHORIZATION);
                } else {
                    notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                t.printStackTrace();
                notifyFailure(callback, NetworkError.GENERAL_ERROR);
            }
        };
    }

    public static String buildAuthHeader(Context context) {
        // The stored token is read under the AUTHORIZATION_TOKEN key, with a default used when
        // none is stored.
        String token = LocalStorage.open(context).getToken(TokenKey.AUTHORIZATION_TOKEN, "");
        return formatAuthToken(token);
    }

    public static String formatAuthToken(String token) {
        // A token "abc" gives "Token token=abc". A null token is formatted by String.format as the
        // text "null".
        return String.format("Token token=%s", token);
    }

    /**
     * Maps an error body shaped like {"error":{"message":"..."}} through Gson into Error and
     * ErrorMessage. ResponseBody.string() consumes the body, so it can be read only once.
     */
    public static Error parseErrorBody(ResponseBody body) {
        try {
            return new Gson().fromJson(body.string(), Error.class);
        } catch (Exception e) {
            // Any exception, whether from I/O, malformed JSON or a null body, yields null, so
            // callers must null-check the result.
            return null;
        }
    }

    /**
     * This is the single null guard shared by both callback factories.
     */
    public static void notifyFailure(ErrorCallback callback, NetworkError networkError) {
        if (callback != null) {
            callback.onError(networkError);
        }
    }

    public static boolean checkConnectivity(Context context, ErrorCallback callback) {
        // The connectivity test itself is delegated to ConnectivityChecker.isConnected.
        if (!ConnectivityChecker.isConnected(context)) {
            if (callback != null) {
                callback.onError(NetworkError.NO_INTERNET);
            }
            return false;
        }
        return true;
    }

    public static RequestBody createTextBody(String text) {
        // The body is sent with a text/plain content type.
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

}
