/*
 * Unmatches or reports another user. Each request pairs the match id with a reason, carries the
 * stored auth header and reports completion through a callback without payload. A request goes out
 * only when CallbackFactory.checkConnectivity returns true.
 */
package me.pear.network.actions;

import android.content.Context;

import me.pear.network.ApiClient;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.SimpleErrorCallback;
import me.pear.network.models.users.ReportUserRequest;
import me.pear.network.models.users.ReportedUser;
import me.pear.network.models.users.UnmatchUserRequest;
import me.pear.network.models.users.UnmatchedUser;

public class UserActions {

    public static void unmatchUser(Context context, String matchId, String reason, SimpleErrorCallback callback) {
        if (CallbackFactory.checkConnectivity(context, callback)) {
            // The string id is parsed to an int, so "42" becomes 42. A non-numeric id throws
            // NumberFormatException here, before any request is made.
            UnmatchUserRequest request = new UnmatchUserRequest(new UnmatchedUser(Integer.parseInt(matchId), reason));

            ApiClient.getInstance().getApi()
                    .unmatchUser(CallbackFactory.buildAuthHeader(context), request).enqueue(CallbackFactory.createBasicCallback(callback));
        }
    }

    public static void reportUser(Context context, String matchId, String reason, SimpleErrorCallback callback) {
        if (CallbackFactory.checkConnectivity(context, callback)) {
            // Parses the id just as unmatchUser does, with the same exception on a non-numeric
            // value.
            ReportUserRequest request = new ReportUserRequest(new ReportedUser(Integer.parseInt(matchId), reason));

            ApiClient.getInstance().getApi()
                    .reportUser(CallbackFactory.buildAuthHeader(context), request).enqueue(CallbackFactory.createBasicCallback(callback));
        }
    }
}
