/*
 * Turns push data maps into PushNotificationData and posts them as system notifications, with
 * small helpers for cached match lookup, cancelling notifications and checking whether the
 * Firebase token still needs sending. parsePushData fills the model from known keys.
 * showNotification may first fetch the image with Glide, and every branch ends in buildAndPost.
 * buildAndPost skips posting when the matches screen is in front; otherwise it builds a tap intent
 * into the splash screen and posts on the "Pear" channel. The id given to showNotification is also
 * the PendingIntent request code, and cancelNotification needs the same id.
 */
package me.pear.fcm.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Map;

import me.pear.PearApp;
import me.pear.R;
import me.pear.data.AppCache;
import me.pear.data.LocalStorage;
import me.pear.data.keys.TokenKey;
import me.pear.data.models.CachedMatch;
import me.pear.data.models.CachedMatches;
import me.pear.fcm.model.NotificationType;
import me.pear.fcm.model.PushDataKey;
import me.pear.fcm.models.PushNotificationData;
import me.pear.ui.matches.MatchesActivity;
import me.pear.ui.splash.SplashActivity;
import me.pear.util.CommonUtils;

public class NotificationHelper {

    /**
     * Equal text always yields the same int, since String.hashCode depends only on the characters.
     * Different strings can collide, and null text throws NullPointerException.
     */
    public static int stringHash(String text) {
        return text.hashCode();
    }

    /**
     * Returns the cached match's id paired with its profile image URL. It returns null both when
     * no matches are cached and when no match has this Layer conversation id, so callers can't
     * tell the two cases apart.
     */
    public static Pair<Integer, String> findMatchInfo(Context context, String layerConvoId) {
        CachedMatches cachedMatches = AppCache.getMatches(context);
        if (cachedMatches != null) {
            CachedMatch cachedMatch = cachedMatches.findMatchByLayerConversationId(layerConvoId);
            if (cachedMatch != null) {
                return new Pair<>(cachedMatch.getId(), cachedMatch.getProfileImageUrl());
            }
        }
        return null;
    }

    /**
     * Copies only the keys present in data, so a missing key leaves that field at
     * PushNotificationData's default, while a key present with a null value sets null. The type
     * goes through NotificationType.fromName, so an unrecognised name becomes OTHER, but an absent
     * type key leaves the type unset.
     */
    public static PushNotificationData parsePushData(Map<String, String> data) {
        PushNotificationData pushData = new PushNotificationData();
        if (data.containsKey(PushDataKey.BODY.getValue())) {
            pushData.setBody(data.get(PushDataKey.BODY.getValue()));
        }

        if (data.containsKey(PushDataKey.TITLE.getValue())) {
            pushData.setTitle(data.get(PushDataKey.TITLE.getValue()));
        }

        if (data.containsKey(PushDataKey.NAME.getValue())) {
            pushData.setName(data.get(PushDataKey.NAME.getValue()));
        }

        if (data.containsKey(PushDataKey.ID.getValue())) {
            pushData.setId(data.get(PushDataKey.ID.getValue()));
        }

        if (data.containsKey(PushDataKey.IMAGE.getValue())) {
            pushData.setImage(data.get(PushDataKey.IMAGE.getValue()));
        }

        if (data.containsKey(PushDataKey.TYPE.getValue())) {
            pushData.setType(NotificationType.fromName(data.get(PushDataKey.TYPE.getValue())));
        }
        return pushData;
    }

    /**
     * notificationId must be the same id that was passed to showNotification for that
     * notification.
     */
    public static void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /**
     * Posts exactly once on each path: with the bitmap on load, without it when the load is
     * cleared, fails, fails to start, or no image URL is given.
     */
    public static void showNotification(Context context, int notificationId, PushNotificationData data) {
        // With no usable image URL, as judged by CommonUtils.isBlank, Glide is skipped and the
        // notification posts at once without a large icon.
        if (!CommonUtils.isBlank(data.getImage())) {
            try {
                // The load is asynchronous, so this method returns before anything is posted; the
                // notification is built in whichever callback Glide invokes.
                Glide.with(context).asBitmap()
                        .load(data.getImage())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                buildAndPost(context, notificationId, data, resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                buildAndPost(context, notificationId, data, null);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                buildAndPost(context, notificationId, data, null);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                // The image load could not be started, so create a notification without one
                buildAndPost(context, notificationId, data, null);
            }
        } else {
            buildAndPost(context, notificationId, data, null);
        }
    }

    /**
     * Channel id "Pear" must match the id given to NotificationCompat.Builder in buildAndPost.
     * Re-creating an existing channel leaves its importance, lights and vibration as they were, so
     * later edits to these settings don't reach channels that already exist on a device.
     */
    private static void createChannel(Context context, NotificationManager notificationManager) {
        NotificationChannel channel = new NotificationChannel(
                "Pear",
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("All messages");
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.enableVibration(true);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Stale means the last token sent differs from the stored one. Both reads default to "", so
     * when neither token is stored the result is false, while a stored token that was never sent
     * gives true.
     */
    public static boolean isFirebaseTokenStale(Context context) {
        final LocalStorage localStorage = LocalStorage.open(context);
        String sentToken = localStorage.getToken(TokenKey.FIREBASE_TOKEN_SEND, "");
        String storedToken = localStorage.getToken(TokenKey.FIREBASE_TOKEN, "");
        return !sentToken.equals(storedToken);
    }

    private static void buildAndPost(Context context, int notificationId, PushNotificationData data, Bitmap image) {
        // Casting assumes the application object is a PearApp; any other Application class throws
        // ClassCastException here.
        PearApp app = (PearApp) context.getApplicationContext();
        if (app != null && app.isInForeground()) {
            // If the matches screen is already shown, don't build and post the notification
            if(app.getLastActivityClass() == MatchesActivity.class) {
                return;
            }
        }

        // Tapping always enters through SplashActivity, which receives the type, id and body as
        // these extras. NEW_TASK together with CLEAR_TASK discards the existing task, so the app
        // starts afresh.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("me.pear.StartedFromPushNotification", true);
        intent.putExtra("me.pear.NotificationType", data.getType());
        intent.putExtra("me.pear.NotificationUserId", data.getId());
        intent.putExtra("me.pear.NotificationMessage", data.getBody());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Using notificationId as the request code gives each notification its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a repeat post with the same id replace the old extras instead
        // of keeping them.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A blank title falls back to the app name. The body is shown both as the collapsed text
        // and as the expanded big text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Pear")
                .setContentTitle(CommonUtils.isBlank(data.getTitle()) ? context.getString(R.string.app_name) : data.getTitle())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getBody()))
                .setContentText(data.getBody())
                .setSmallIcon(R.drawable.pear_logo)
                .setColor(ContextCompat.getColor(context, R.color.tealish))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setLights(Color.GREEN, 500, 500)
                .setContentIntent(pendingIntent);

        if (image != null) {
            notificationBuilder.setLargeIcon(image);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O onward, so the channel is created here before every
        // notify on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, notificationManager);
        }
        // Posting with an id already in use replaces that notification rather than adding a second
        // one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
