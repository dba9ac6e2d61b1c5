package me.pear.network.models.user;

import com.google.gson.annotations.SerializedName;

/**
 * One of a user's profile images; an empty slot has a null url and id 0.
 */
public class ProfileImage {

    /**
     * Boxed, so an id missing from the JSON reads as null, which is not the 0 of an empty slot.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("url")
    private String url;

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
