/*
 * Asks the API whether this app version is accepted and passes the ValidityResponse on when the
 * body is present.
 */
package me.pear.network.actions;

import android.content.Context;

import java.util.Locale;

import me.pear.network.ApiClient;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.validity.ValidityResponse;

public class VersionChecker {

    public static void checkValidity(Context context, ResponseCallback<ValidityResponse> callback) {
        if (CallbackFactory.checkConnectivity(context, callback)) {
            // Example: the version is sent as "1.0.3 (2301)"; Locale.US keeps the number in ASCII
            // digits whatever the device locale is.
            ApiClient.getInstance().getApi().checkVersion(String.format(Locale.US, "%s (%d)",
                    "1.0.3", 2301)).enqueue(CallbackFactory.createCallback(response -> response.body() != null, callback));
        }
    }

}
