/*
 * The reported user's id and the report reason. The reason is sent as a string under
 * "report_reason", and the id under "reported_user_id".
 */
package me.pear.network.models.users;

import com.google.gson.annotations.SerializedName;

public class ReportedUser {

    @SerializedName("reported_user_id")
    private Integer id;

    @SerializedName("report_reason")
    private String reasonId;

    public ReportedUser(Integer id, String reasonId) {
        this.id = id;
        this.reasonId = reasonId;
    }
}
