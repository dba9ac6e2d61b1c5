/*
 * Plain data holder that Gson maps to JSON through the SerializedName keys, which are snake_case
 * while the field names are camelCase. Each field has one getter and one setter and nothing else:
 * no checks and no derived values. The parcel adapter User$$Parcelable copies every field through
 * these accessors, so the two classes change together. Its reader builds a User with the implicit
 * no-argument constructor, which must stay.
 */
package me.pear.network.models.user;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user or another user as the backend sends it, and the body of a partial update.
 * Every field is boxed, so a field that is not set stays null and is left out of the JSON.
 */
public class User {

    /**
     * The server sees the JSON key, not the field name: renaming a field does not change the JSON,
     * while changing the annotation changes the wire format.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("name")
    private String name;

    @SerializedName("gender")
    private String gender;

    /**
     * Held as an Integer so that an absent age stays distinct from 0; the parcel adapter keeps
     * that distinction with a -1/1 flag written before the value.
     */
    @SerializedName("age")
    private Integer age;

    @SerializedName("description")
    private String description;

    /**
     * Kept as text exactly as received; no numeric parsing happens in this class.
     */
    @SerializedName("distance")
    private String distance;

    /**
     * Latitude and longitude are held as strings here, unlike the double pair in UserLocation;
     * this class does no conversion between the two forms.
     */
    @SerializedName("lat")
    private String lat;

    @SerializedName("lng")
    private String lng;

    /**
     * Serialized as is_visible while the accessors are named getVisible and setVisible; Gson reads
     * the field directly, so the accessor names do not affect the JSON.
     */
    @SerializedName("is_visible")
    private Boolean isVisible;

    @SerializedName("profile_picture_url")
    private String profilePictureUrl;

    @SerializedName("small_profile_picture_url")
    private String smallProfilePictureUrl;

    /**
     * May be null when the key is absent, or empty; the parcel adapter keeps these apart by
     * writing -1 for null and the size otherwise, and every element must be non-null because the
     * adapter reads each one's id.
     */
    @SerializedName("images")
    private List<ProfileImage> images;

    /**
     * This value is never checked against settings_max_age, so a minimum above the maximum is
     * stored as given.
     */
    @SerializedName("settings_min_age")
    private Integer settingsMinAge;

    @SerializedName("settings_max_age")
    private Integer settingsMaxAge;

    @SerializedName("settings_max_distance")
    private Integer settingsMaxDistance;

    /**
     * Free text; this class fixes no set of allowed values.
     */
    @SerializedName("settings_distance_unit")
    private String settingsDistanceUnit;

    /**
     * These three switches are tri-state: null means not set, and TRUE or FALSE go into a parcel
     * as 1 or 0 after the presence flag.
     */
    @SerializedName("send_push_notification_for_new_message")
    private Boolean sendPushNotificationForNewMessage;

    @SerializedName("send_push_notification_for_new_matches")
    private Boolean sendPushNotificationForNewMatches;

    @SerializedName("send_push_notification_for_system_messages")
    private Boolean sendPushNotificationForSystemMessages;

    @SerializedName("android_push_notification_token")
    private String androidPushNotificationToken;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public Boolean getVisible() {
        return isVisible;
    }

    public void setVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getSmallProfilePictureUrl() {
        return smallProfilePictureUrl;
    }

    public void setSmallProfilePictureUrl(String smallProfilePictureUrl) {
        this.smallProfilePictureUrl = smallProfilePictureUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this user.
     */
    public List<ProfileImage> getImages() {
        return images;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show here.
     */
    public void setImages(List<ProfileImage> images) {
        this.images = images;
    }

    public Integer getSettingsMinAge() {
        return settingsMinAge;
    }

    public void setSettingsMinAge(Integer settingsMinAge) {
        this.settingsMinAge = settingsMinAge;
    }

    public Integer getSettingsMaxAge() {
        return settingsMaxAge;
    }

    public void setSettingsMaxAge(Integer settingsMaxAge) {
        this.settingsMaxAge = settingsMaxAge;
    }

    public Integer getSettingsMaxDistance() {
        return settingsMaxDistance;
    }

    public void setSettingsMaxDistance(Integer settingsMaxDistance) {
        this.settingsMaxDistance = settingsMaxDistance;
    }

    public String getSettingsDistanceUnit() {
        return settingsDistanceUnit;
    }

    public void setSettingsDistanceUnit(String settingsDistanceUnit) {
        this.settingsDistanceUnit = settingsDistanceUnit;
    }

    public Boolean getSendPushNotificationForNewMessage() {
        return sendPushNotificationForNewMessage;
    }

    public void setSendPushNotificationForNewMessage(Boolean sendPushNotificationForNewMessage) {
        this.sendPushNotificationForNewMessage = sendPushNotificationForNewMessage;
    }

    public Boolean getSendPushNotificationForNewMatches() {
        return sendPushNotificationForNewMatches;
    }

    public void setSendPushNotificationForNewMatches(Boolean sendPushNotificationForNewMatches) {
        this.sendPushNotificationForNewMatches = sendPushNotificationForNewMatches;
    }

    public Boolean getSendPushNotificationForSystemMessages() {
        return sendPushNotificationForSystemMessages;
    }

    public void setSendPushNotificationForSystemMessages(Boolean sendPushNotificationForSystemMessages) {
        this.sendPushNotificationForSystemMessages = sendPushNotificationForSystemMessages;
    }

    public String getAndroidPushNotificationToken() {
        return androidPushNotificationToken;
    }

    public void setAndroidPushNotificationToken(String androidPushNotificationToken) {
        this.androidPushNotificationToken = androidPushNotificationToken;
    }
}
