// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging,
// which no registry serves): started with the intent of the action com.google.firebase.MESSAGING_EVENT
// that carries a message, it hands the message to onMessageReceived on a thread of its own, as the
// library does, and then stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteMessage message = new RemoteMessage(intent.getExtras());
        new Thread(() -> {
            onMessageReceived(message);
            stopSelf(startId);
        }, "firebase-messaging").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
