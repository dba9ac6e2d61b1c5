/*
 * Sends the three comparison requests: selecting a match, fetching a match pair and rejecting a
 * match. Each carries the stored auth header and expects a ComparisonResponse. A request goes out
 * only when CallbackFactory.checkConnectivity returns true. Each one passes an accept-all response
 * filter, so the decision on success rests with the callback built by
 * CallbackFactory.createCallback.
 */
package me.pear.network.actions;

import android.content.Context;

import me.pear.network.ApiClient;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.comparisons.ComparisonResponse;

public class ComparisonActions {

    public static void selectMatch(Context context, int matchId, ResponseCallback<ComparisonResponse> callback){
        if(CallbackFactory.checkConnectivity(context, callback)){

            ApiClient.getInstance().getApi().selectMatch(CallbackFactory.buildAuthHeader(context), matchId)
                    .enqueue(CallbackFactory.createCallback((response)-> true, callback));
        }
    }

    public static void fetchComparisons(Context context, ResponseCallback<ComparisonResponse> callback){
        if(CallbackFactory.checkConnectivity(context, callback)){

            // Unlike the other two requests, this one takes no match id.
            ApiClient.getInstance().getApi().getMatchPair(CallbackFactory.buildAuthHeader(context))
                    .enqueue(CallbackFactory.createCallback((response)-> true, callback));
        }
    }

    public static void rejectMatch(Context context, int matchId, ResponseCallback<ComparisonResponse> callback){
        if(CallbackFactory.checkConnectivity(context, callback)){

            ApiClient.getInstance().getApi().rejectMatch(CallbackFactory.buildAuthHeader(context), matchId)
                    .enqueue(CallbackFactory.createCallback((response)-> true, callback));
        }
    }
}
