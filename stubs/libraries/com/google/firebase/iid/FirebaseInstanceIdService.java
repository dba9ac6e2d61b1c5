// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid; the served
// versions need AndroidX and Play services, which this support-library app doesn't take): started
// with the intent of the action com.google.firebase.INSTANCE_ID_EVENT, which the device sends when it
// has a new token, it calls onTokenRefresh on a thread of its own, as the library does, and then
// stops.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            onTokenRefresh();
            stopSelf(startId);
        }, "firebase-iid").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
