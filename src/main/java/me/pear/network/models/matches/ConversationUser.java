package me.pear.network.models.matches;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson model for a user taking part in a conversation, mapping snake_case JSON keys onto fields.
 * Every field is boxed or a String, so keys absent from the JSON stay null.
 * ConversationUser$$Parcelable encodes those nulls with markers and copies each of the 15 fields
 * only through these getters and setters. It also creates instances with the implicit no-argument
 * constructor, so any new constructor must come with a no-argument one. Gson fills fields by
 * reflection, so renaming a field keeps the JSON mapping as long as its SerializedName stays the
 * same.
 */
public class ConversationUser {

    @SerializedName("id")
    private Integer id;

    @SerializedName("username")
    private String username;

    @SerializedName("email")
    private String email;

    @SerializedName("name")
    private String name;

    /**
     * Latitude and longitude are kept as strings, as received, and nothing here parses them into
     * numbers.
     */
    @SerializedName("lat")
    private String lat;

    @SerializedName("lng")
    private String lng;

    /**
     * The field is isVisible, but the accessors are getVisible and setVisible, and the Parcelable
     * wrapper uses those names.
     */
    @SerializedName("is_visible")
    private Boolean isVisible;

    @SerializedName("profile_picture_url")
    private String profilePictureUrl;

    /**
     * The identity token and its expiry arrive as two independent strings, and nothing here checks
     * the expiry.
     */
    @SerializedName("layer_identity_token")
    private String layerIdentityToken;

    @SerializedName("layer_identity_token_expires_at")
    private String layerIdentityTokenExpiresAt;

    @SerializedName("sendbird_user_access_token")
    private String sendbirdUserAccessToken;

    @SerializedName("sendbird_user_id")
    private String sendbirdUserId;

    @SerializedName("android_push_notification_token")
    private String androidPushNotificationToken;

    @SerializedName("push_sandbox")
    private Boolean pushSandbox;

    /**
     * algorithm_user_id is a separate integer from id and is carried through the parcel on its
     * own.
     */
    @SerializedName("algorithm_user_id")
    private Integer algorithmUserId;

    public Integer getAlgorithmUserId() {
        return algorithmUserId;
    }

    public String getAndroidPushNotificationToken() {
        return androidPushNotificationToken;
    }

    public String getEmail() {
        return email;
    }

    public Integer getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public String getLayerIdentityToken() {
        return layerIdentityToken;
    }

    public String getLayerIdentityTokenExpiresAt() {
        return layerIdentityTokenExpiresAt;
    }

    public String getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public Boolean getPushSandbox() {
        return pushSandbox;
    }

    public String getSendbirdUserAccessToken() {
        return sendbirdUserAccessToken;
    }

    public String getSendbirdUserId() {
        return sendbirdUserId;
    }

    public String getUsername() {
        return username;
    }

    public Boolean getVisible() {
        return isVisible;
    }

    public void setAlgorithmUserId(Integer algorithmUserId) {
        this.algorithmUserId = algorithmUserId;
    }

    public void setAndroidPushNotificationToken(String androidPushNotificationToken) {
        this.androidPushNotificationToken = androidPushNotificationToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLayerIdentityToken(String layerIdentityToken) {
        this.layerIdentityToken = layerIdentityToken;
    }

    /**
     * The parameter is named expiresAt but fills layerIdentityTokenExpiresAt, which the wrapper
     * reads back through getLayerIdentityTokenExpiresAt.
     */
    public void setLayerIdentityTokenExpiresAt(String expiresAt) {
        this.layerIdentityTokenExpiresAt = expiresAt;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public void setPushSandbox(Boolean pushSandbox) {
        this.pushSandbox = pushSandbox;
    }

    public void setSendbirdUserAccessToken(String sendbirdUserAccessToken) {
        this.sendbirdUserAccessToken = sendbirdUserAccessToken;
    }

    public void setSendbirdUserId(String sendbirdUserId) {
        this.sendbirdUserId = sendbirdUserId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVisible(Boolean visible) {
        isVisible = visible;
    }
}
