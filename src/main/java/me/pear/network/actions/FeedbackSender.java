/*
 * Submits a user's feedback message as a ticket to a separate feedback service. It puts the
 * requester, the comment and one custom field holding the app version into a FeedbackTicket and
 * wraps that in a FeedbackRequest. It then posts the request to FeedbackApi.TICKETS_URL with an
 * HTTP basic authorization header, but only when CallbackFactory.checkConnectivity returns true.
 */
package me.pear.network.actions;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

import me.pear.network.ApiClient;
import me.pear.network.api.FeedbackApi;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.SimpleErrorCallback;
import me.pear.network.models.feedback.FeedbackComment;
import me.pear.network.models.feedback.FeedbackField;
import me.pear.network.models.feedback.FeedbackRequest;
import me.pear.network.models.feedback.FeedbackRequester;
import me.pear.network.models.feedback.FeedbackTicket;
import me.pear.network.status.NetworkError;
import me.pear.util.BuildInfo;

public class FeedbackSender {

    public static void submitFeedback(Context context, String name, String email, int requesterId, String message, SimpleErrorCallback callback) {
        if (CallbackFactory.checkConnectivity(context, callback)) {
            FeedbackRequester requester = new FeedbackRequester(name, email, requesterId);
            FeedbackComment comment = new FeedbackComment(message);
            // The field id is a fixed value, and the version string comes from
            // BuildInfo.VERSION_STRING.
            FeedbackField field = new FeedbackField("31428645", BuildInfo.VERSION_STRING);
            FeedbackTicket ticket = new FeedbackTicket(requester, comment, Collections.singletonList(field));
            FeedbackRequest request = new FeedbackRequest(ticket);
            String authHeader;
            try {
                // HTTP basic authentication for the feedback service
                authHeader = "Basic " + Base64.encodeToString("feedback@mail.example:PASSWORD_PLACEHOLDER".getBytes("UTF-8"),
                        Base64.NO_WRAP);
                // The outcome reaches the callback through a basic callback that carries no
                // payload.
                ApiClient.getInstance().getFeedbackApi().submitFeedback(FeedbackApi.TICKETS_URL, authHeader, request).enqueue(CallbackFactory.createBasicCallback(callback));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // getBytes("UTF-8") declares UnsupportedEncodingException. If it is thrown, no
                // request is sent and GENERAL_ERROR is reported directly.
                callback.onError(NetworkError.GENERAL_ERROR);
            }
        }
    }
}
