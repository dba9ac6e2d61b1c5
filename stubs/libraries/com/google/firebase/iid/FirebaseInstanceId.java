// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid; the served versions
// need AndroidX and Play services, which this support-library app doesn't take): this device's
// registration token, the address that the servers send its pushes to; made at random once on the
// device (here, the process).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
