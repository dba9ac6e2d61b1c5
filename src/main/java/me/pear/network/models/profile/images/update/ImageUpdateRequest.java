/*
 * Wraps one ImageUpdateData under the "image" field of the request body.
 */
package me.pear.network.models.profile.images.update;

public class ImageUpdateRequest {

    private ImageUpdateData image;

    public ImageUpdateRequest(ImageUpdateData image) {
        this.image = image;
    }
}
