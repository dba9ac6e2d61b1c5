package me.pear.network.actions;

import h.b_2;
import h.d_2;
import h.l;

import me.pear.network.ApiClient;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.layer.LayerTokenResponse;
import me.pear.network.status.NetworkError;

public class LayerTokenActions {

    /**
     * Unlike the other actions, this makes no connectivity check and uses the given token rather
     * than the stored one.
     */
    public static void fetchLayerToken(String token, String layerUserId, ResponseCallback<String> callback){
        ApiClient.getInstance().getApi()
                .getLayerToken(CallbackFactory.formatAuthToken(token), layerUserId).a(new d_2<LayerTokenResponse>() {
            @Override
            public void a(b_2 <LayerTokenResponse> call, l <LayerTokenResponse> response) {
                if (response != null && response.c() && response.d() != null
                        && response.d().getUser() != null && response.d().getUser().getLayerIdentityToken() != null
                        && callback != null) {
                    callback.onSuccess(response.d().getUser().getLayerIdentityToken());
                }else{
                    CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }
            }

            @Override
            public void a(b_2 <LayerTokenResponse> call, Throwable t) {
                com.google.a.a.a.a.a.a_2.a(t);
                CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
            }
        });
    }
}
