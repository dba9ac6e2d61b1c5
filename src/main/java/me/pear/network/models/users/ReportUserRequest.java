/*
 * A request body that nests the ReportedUser under the key "reported_user".
 */
package me.pear.network.models.users;

import com.google.gson.annotations.SerializedName;

public class ReportUserRequest {

    @SerializedName("reported_user")
    private ReportedUser reportedUser;

    public ReportUserRequest(ReportedUser reportedUser) {
        this.reportedUser = reportedUser;
    }
}
