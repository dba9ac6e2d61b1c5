package me.pear.layer.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.calroto.sdk.messaging.PushNotificationPayload;

import me.pear.PearApp;
import me.pear.fcm.helpers.NotificationHelper;
import me.pear.fcm.model.NotificationType;
import me.pear.fcm.models.PushNotificationData;
import me.pear.ui.chat.MessagesListActivity;
import me.pear.ui.policy.UserUtils;

/**
 * Turns layer push extras into a local notification for a conversation, unless that conversation
 * is already on screen.
 */
public class LayerPushNotificationsReceiver extends BroadcastReceiver {

    /**
     * conversationId is the last path segment of the layer conversation URI.
     */
    private void showLayerNotification(Context context, String title, String body, String conversationId) {
        PearApp app = (PearApp) context.getApplicationContext();

        // Skip the notification while the user is already looking at this conversation
        if (app != null && app.isInForeground() && app.getLastActivityClass() == MessagesListActivity.class) {
            if (conversationId != null && conversationId.contains(app.getActiveConversationId())) {
                return;
            }
        }

        // Notifications with the same title share an id, so a newer one replaces the older. With
        // no title the id is 0.
        int notificationId = 0;
        if (title != null) {
            notificationId = title.hashCode();
        }

        // When a match is found for the conversation, its id and image go into the payload;
        // otherwise the notification has neither.
        Pair<Integer, String> matchInfo = NotificationHelper.findMatchInfo(context, conversationId);

        PushNotificationData notificationData = new PushNotificationData();
        notificationData.setType(NotificationType.LAYER);
        notificationData.setTitle(title);
        notificationData.setBody(body);

        if(matchInfo != null){
            notificationData.setId(String.valueOf(matchInfo.first));
            notificationData.setImage(matchInfo.second);
        }

        NotificationHelper.showNotification(context, notificationId, notificationData);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras are required, because the payload and the conversation id are both read from
        // them.
        if (intent == null || intent.getExtras() == null) return;

        String action = intent.getAction();

        // Boot broadcasts carry no message to show.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) return;

        final Bundle extras = intent.getExtras();

        PushNotificationPayload notificationPayload = PushNotificationPayload.fromLayerPushExtras(extras);

        // The conversation id stays null when the extra is absent, and then nothing is shown.
        Uri conversationId = null;
        if (extras.containsKey("layer-conversation-id")) {
            conversationId = extras.getParcelable("layer-conversation-id");
        }

        // A notification needs a title, a text and a conversation, and the user must have
        // new-message pushes enabled.
        if (notificationPayload.getTitle() != null && notificationPayload.getText() != null && conversationId != null) {
            if (UserUtils.isNewMessagePushEnabled(context.getApplicationContext())) {
                showLayerNotification(context, notificationPayload.getTitle(), notificationPayload.getText(), conversationId.getLastPathSegment());
            }
        }
    }
}
