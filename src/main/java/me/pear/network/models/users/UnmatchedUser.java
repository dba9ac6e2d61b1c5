/*
 * The unmatched user's id and the reason. The reason is sent as a string under "unmatch_reason",
 * and the id under "unmatched_user_id".
 */
package me.pear.network.models.users;

import com.google.gson.annotations.SerializedName;

public class UnmatchedUser {

    @SerializedName("unmatched_user_id")
    private Integer id;

    @SerializedName("unmatch_reason")
    private String reasonId;

    public UnmatchedUser(Integer id, String reasonId) {
        this.id = id;
        this.reasonId = reasonId;
    }
}
