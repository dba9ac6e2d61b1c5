/*
 * A Gson model that splits the user's matches into stable and expiring lists, each with its own
 * unread count.
 */
package me.pear.network.models.matches;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Matches {

    @SerializedName("expiring_unread_count")
    private Integer expiringUnreadCount;

    @SerializedName("stable_unread_count")
    private Integer stableUnreadCount;

    /**
     * Both lists start as null and stay null when the JSON omits the key, so callers must check
     * before iterating.
     */
    @SerializedName("stable")
    private List<Match> stable = null;

    @SerializedName("expiring")
    private List<Match> expiring = null;

    public List<Match> getExpiring() {
        return expiring;
    }

    public Integer getExpiringUnreadCount() {
        return expiringUnreadCount;
    }

    public List<Match> getStable() {
        return stable;
    }

    public Integer getStableUnreadCount() {
        return stableUnreadCount;
    }
}
