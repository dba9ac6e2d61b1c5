/*
 * Carries the id and URL of a newly uploaded image. Unlike the Gson models, it is filled through
 * its constructor and has no setters, so it cannot be changed after it is built.
 */
package me.pear.network.models.profile.images.upload;

public class UploadSuccessResponse {

    private String newImageId;

    private String newImageUrl;

    public UploadSuccessResponse(String newImageId, String newImageUrl) {
        this.newImageId = newImageId;
        this.newImageUrl = newImageUrl;
    }

    public String getNewImageId() {
        return newImageId;
    }

    public String getNewImageUrl() {
        return newImageUrl;
    }
}
