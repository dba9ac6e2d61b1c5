/*
 * Routes incoming FCM messages. Messages that isLayerMessage accepts go to the base service when
 * new-message pushes are enabled. Otherwise any non-empty data payload is parsed and, depending on
 * its type and the user's push settings, shown as a notification on the main thread. Exceptions
 * raised anywhere in handling are caught and printed in onMessageReceived.
 */
package me.pear.fcm;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.calroto.sdk.services.LayerFcmService;

import timber.log.Logger;

import me.pear.fcm.helpers.NotificationHelper;
import me.pear.fcm.models.PushNotificationData;
import me.pear.ui.policy.UserUtils;
import me.pear.util.CommonUtils;

public class MyFirebaseMessagingService extends LayerFcmService {

    private void handleMessage(RemoteMessage remoteMessage) {
        // With new-message pushes off, a message that isLayerMessage accepts is not dropped here;
        // it continues to the data-payload check below.
        if (isLayerMessage(remoteMessage) && UserUtils.isNewMessagePushEnabled(getApplicationContext())) {
            super.onMessageReceived(remoteMessage);
            return;
        }
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            handleDataMessage(remoteMessage);
        }
    }

    /**
     * Handle push notification with custom payload.
     */
    private void handleDataMessage(RemoteMessage remoteMessage) {

        PushNotificationData data = NotificationHelper.parsePushData(remoteMessage.getData());

        // A payload whose body is null or whitespace shows nothing, whatever its type.
        if (CommonUtils.isBlank(data.getBody())) {
            return;
        }

        // Match and conversation notices obey their own push settings; admin messages and all
        // other types are always shown.
        switch (data.getType()) {
            case NEWMATCH:
                handleNewMatch(data);
                break;

            case NEWCONVERSATION:
                handleNewConversation(data);
                break;

            case ADMINMESSAGE:
                handleAdminMessage(data);
                break;

            default:
                handleDefaultMessage(data);
                break;
        }
    }

    /**
     * Shows new notification about new match.
     * Notification will be shown only if it is enabled.
     */
    private void handleNewMatch(PushNotificationData data) {
        if (UserUtils.isNewMatchPushEnabled(getApplicationContext())) {
            showNotification(data);
        }
    }

    /**
     * Shows new notification about new message in conversation.
     * Notification will be shown only if it is enabled.
     */
    private void handleNewConversation(PushNotificationData data) {
        if (UserUtils.isNewMessagePushEnabled(getApplicationContext())) {
            showNotification(data);
        }
    }

    private void handleAdminMessage(PushNotificationData data) {
        showNotification(data);
    }

    private void handleDefaultMessage(PushNotificationData data) {
        showNotification(data);
    }

    /**
     * Shows new notification with custom payload.
     */
    private void showNotification(PushNotificationData data) {
        // Posting to the main looper runs the notification code on the UI thread, since FCM
        // delivers this callback on a background thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            NotificationHelper.showNotification(getApplicationContext(), 1, data);
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The catch keeps an exception from handling one message from leaving this callback.
        try {
            Logger.debug("From: " + remoteMessage.getFrom());
            if (remoteMessage.getData().size() > 0) {
                Logger.debug("Message data payload: " + remoteMessage.getData());
            }

            handleMessage(remoteMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
