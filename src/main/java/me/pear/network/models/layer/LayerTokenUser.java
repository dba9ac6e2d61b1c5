/*
 * A read-only Gson model for the identity token and its expiry, mapped from layer_identity_token
 * and layer_identity_token_expires_at. Both are kept as raw strings, and the expiry is not parsed
 * into a date here.
 */
package me.pear.network.models.layer;

import com.google.gson.annotations.SerializedName;

public class LayerTokenUser {

    @SerializedName("layer_identity_token")
    private String layerIdentityToken;

    @SerializedName("layer_identity_token_expires_at")
    private String layerIdentityTokenExpiresAt;

    public String getLayerIdentityToken() {
        return layerIdentityToken;
    }

    public String getLayerIdentityTokenExpiresAt() {
        return layerIdentityTokenExpiresAt;
    }
}
