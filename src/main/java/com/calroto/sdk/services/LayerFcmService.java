package com.calroto.sdk.services;

import android.content.Intent;
import android.net.Uri;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.PushNotificationPayload;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The SDK's side of Firebase Cloud Messaging. The chat server's push of a new message is a data
 * message with the sender's payload under PushNotificationPayload.EXTRA_TITLE and EXTRA_TEXT and the
 * conversation's Uri under "layer-conversation-id". The clients sync it first; then it is broadcast
 * to the app's receiver of the action com.calroto.sdk.PUSH with those extras (the conversation as a
 * Uri), unless the app is in the foreground and no client's options say broadcastPushInForeground.
 */
public class LayerFcmService extends FirebaseMessagingService {
    public static final String ACTION_PUSH = "com.calroto.sdk.PUSH";
    public static final String EXTRA_CONVERSATION_ID = "layer-conversation-id";

    /**
     * A push of the chat server's; the app's own servers send the others.
     */
    public boolean isLayerMessage(RemoteMessage remoteMessage) {
        // The conversation key alone marks a chat server push; the title and text may be absent.
        return remoteMessage.getData().containsKey(EXTRA_CONVERSATION_ID);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Other pushes are left to the app; a chat push is broadcast only after syncForPush
        // returns true.
        if (!isLayerMessage(remoteMessage) || !LayerClient.syncForPush(this)) return;
        Map<String, String> data = remoteMessage.getData();
        // setPackage keeps the broadcast within this app, so other apps' receivers never get the
        // message text.
        sendBroadcast(new Intent(ACTION_PUSH).setPackage(getPackageName())
                .putExtra(PushNotificationPayload.EXTRA_TITLE, data.get(PushNotificationPayload.EXTRA_TITLE))
                .putExtra(PushNotificationPayload.EXTRA_TEXT, data.get(PushNotificationPayload.EXTRA_TEXT))
                .putExtra(EXTRA_CONVERSATION_ID, Uri.parse(data.get(EXTRA_CONVERSATION_ID))));
    }
}
