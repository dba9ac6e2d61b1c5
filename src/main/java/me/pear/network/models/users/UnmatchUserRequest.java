/*
 * A request body that nests the UnmatchedUser under the key "unmatched_user".
 */
package me.pear.network.models.users;

import com.google.gson.annotations.SerializedName;

public class UnmatchUserRequest {

    @SerializedName("unmatched_user")
    private UnmatchedUser unmatchedUser;

    public UnmatchUserRequest(UnmatchedUser unmatchedUser) {
        this.unmatchedUser = unmatchedUser;
    }
}
