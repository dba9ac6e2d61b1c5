/*
 * One image slot returned by the create call: its id, host, upload URL and the form fields the
 * upload must include.
 */
package me.pear.network.models.profile.images.create;

import com.google.gson.annotations.SerializedName;

public class ImageCreateData {

    private String id;

    /**
     * Holds the fields to post alongside the file at imageUploadUrl.
     */
    @SerializedName("image_form_data")
    private ImageFormData imageFormData;

    @SerializedName("image_host")
    private String imageHost;

    @SerializedName("image_upload_url")
    private String imageUploadUrl;

    public String getId() {
        return id;
    }

    public ImageFormData getImageFormData() {
        return imageFormData;
    }

    public String getImageHost() {
        return imageHost;
    }

    public String getImageUploadUrl() {
        return imageUploadUrl;
    }
}
