/*
 * Wraps the list under "images"; the list is null if the response omits that key.
 */
package me.pear.network.models.profile.images.create;

import java.util.List;

public class ImageCreateResponse {

    private List<ImageCreateData> images;

    public List<ImageCreateData> getImages() {
        return images;
    }

}
