/*
 * A request body asking for a given number of image slots, which the server receives under the key
 * "images".
 */
package me.pear.network.models.profile.images.create;

import com.google.gson.annotations.SerializedName;

public class ImageCreateRequest {

    @SerializedName("images")
    private int numberOfImages;

    public ImageCreateRequest(int numberOfImages) {
        this.numberOfImages = numberOfImages;
    }
}
