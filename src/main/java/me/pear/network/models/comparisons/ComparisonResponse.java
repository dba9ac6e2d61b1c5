/*
 * A Gson response model whose match_pair array becomes the User list from getComparisonUsers. The
 * list is null when the key is absent.
 */
package me.pear.network.models.comparisons;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import me.pear.network.models.user.User;

public class ComparisonResponse {

    @SerializedName("match_pair")
    private List<User> comparisonUsers;

    public List<User> getComparisonUsers() {
        return comparisonUsers;
    }

}
