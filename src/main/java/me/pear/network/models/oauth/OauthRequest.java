/*
 * A request body pairing OAuth data, sent under the field name "oauth", with the device push
 * token, sent under "android_push_notification_token".
 */
package me.pear.network.models.oauth;

import com.google.gson.annotations.SerializedName;

public class OauthRequest {

    private OauthRequestData oauth;

    @SerializedName("android_push_notification_token")
    private String fcmToken;

    public OauthRequest(OauthRequestData oauth, String fcmToken) {
        this.oauth = oauth;
        this.fcmToken = fcmToken;
    }

    public String getFcmToken() {
        return fcmToken;
    }
}
