/*
 * Fetches the current user's matches with the auth header and hands the result to
 * CallbackFactory.createCallback, whose predicate decides whether a response counts as valid.
 */
package me.pear.network.actions;

import android.content.Context;

import me.pear.network.ApiClient;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.matches.MatchesResponse;

public class MatchesFetcher {

    public static void fetchMatches(Context context, ResponseCallback<MatchesResponse> callback) {
        if (CallbackFactory.checkConnectivity(context, callback)) {
            // The predicate rejects only a missing body or a null matches list; an empty list
            // still counts as valid.
            ApiClient.getInstance().getApi().getMatches(CallbackFactory.buildAuthHeader(context))
                    .enqueue(CallbackFactory.createCallback(response -> response != null
                            && response.body() != null && response.body().getMatches() != null, callback));
        }
    }

}
