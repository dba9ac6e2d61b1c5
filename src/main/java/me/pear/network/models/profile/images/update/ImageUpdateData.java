/*
 * The image fields for an update request body: the URL, the position, and whether the image is the
 * profile image.
 */
package me.pear.network.models.profile.images.update;

import com.google.gson.annotations.SerializedName;

public class ImageUpdateData {

    String url;

    Integer position;

    @SerializedName("is_profile")
    String isProfileImage;

    public ImageUpdateData(String url, Integer position) {
        this.url = url;
        this.position = position;
        // Position 0 marks the profile image as the string "1", and any other position, such as 2,
        // gives "0". Position must not be null, because comparing it with 0 unboxes it.
        this.isProfileImage = position == 0 ? "1" : "0";
    }
}
