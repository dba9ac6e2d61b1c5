/*
 * Exchanges a session token and a nonce for an identity token from the backend. Unlike the other
 * actions, it takes no Context and makes no connectivity check, so the request is always queued.
 * The token is passed in by the caller and formatted by CallbackFactory.formatAuthToken rather
 * than read from storage.
 */
package me.pear.network.actions;

import me.pear.network.ApiClient;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.layer.LayerTokenResponse;
import me.pear.network.status.NetworkError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LayerTokenActions {

    public static void fetchLayerToken(String token, String nonce, ResponseCallback<String> callback){
        ApiClient.getInstance().getApi()
                .getLayerToken(CallbackFactory.formatAuthToken(token), nonce).enqueue(new Callback<LayerTokenResponse>() {
            @Override
            public void onResponse(Call<LayerTokenResponse> call, Response<LayerTokenResponse> response) {
                // Success needs a successful response whose body holds a user with a non-null
                // identity token, plus a non-null callback. Anything missing is reported as
                // GENERAL_ERROR.
                if (response != null && response.isSuccessful() && response.body() != null
                        && response.body().getUser() != null && response.body().getUser().getLayerIdentityToken() != null
                        && callback != null) {
                    callback.onSuccess(response.body().getUser().getLayerIdentityToken());
                }else{
                    CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }
            }

            @Override
            public void onFailure(Call<LayerTokenResponse> call, Throwable t) {
                t.printStackTrace();
                CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
            }
        });
    }
}
