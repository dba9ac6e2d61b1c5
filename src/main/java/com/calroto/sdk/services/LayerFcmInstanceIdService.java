package com.calroto.sdk.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * The SDK's side of Firebase instance ids. The chat server pushes to the device that the app's
 * backend holds for each user (the app uploads its token there), so the SDK keeps no token of its
 * own and a new token asks nothing of it; the app's service extends this one.
 */
public class LayerFcmInstanceIdService extends FirebaseInstanceIdService {
}
