/*
 * Turns field/value pairs into JSON objects and sends them to Mixpanel, either as one tracked
 * event or as super properties added to later events. Each call looks up the Mixpanel instance
 * again. Exceptions are printed rather than thrown, so tracking problems don't reach the caller.
 */
package me.pear.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.AbstractMap.SimpleEntry;

import me.pear.analytics.AnalyticsConstants.EventCategory;
import me.pear.analytics.AnalyticsConstants.EventField;
import me.pear.data.AppCache;
import me.pear.network.models.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    /**
     * Every tracking call goes through here, so the token passed is the one all events use.
     */
    public static MixpanelAPI getMixpanel(Context context) {
        return MixpanelAPI.getInstance(context, "");
    }

    /**
     * The value is epoch milliseconds written as a decimal string.
     */
    public static SimpleEntry<EventField, String> createTimestampEntry() {
        return createEntry(EventField.DATE_TIME_PERFORMED, String.valueOf(System.currentTimeMillis()));
    }

    public static SimpleEntry<EventField, String> createEntry(EventField key, String value) {
        return new SimpleEntry<>(key, value);
    }

    /**
     * Each key becomes its field's string, so TYPE with "photo" becomes {"type":"photo"}. A field
     * given twice keeps its last value, because put overwrites.
     */
    @SafeVarargs
    private static JSONObject toJson(SimpleEntry<EventField, String>... properties) {
        JSONObject json = new JSONObject(); // pass properties as Json object to Mixpanel
        try {
            for (SimpleEntry<EventField, String> property : properties) {
                json.put(property.getKey().getValue(), property.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @SafeVarargs
    public static void track(Context context, EventCategory eventName, SimpleEntry<EventField, String>... properties) {
        try {
            MixpanelAPI mixpanelAPI = getMixpanel(context);
            JSONObject json = toJson(properties);
            mixpanelAPI.track(eventName.getValue(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SafeVarargs
    public static void registerSuperProperties(Context context, final SimpleEntry<EventField, String>... properties) {
        try {
            MixpanelAPI mixpanelAPI = getMixpanel(context);
            JSONObject json = toJson(properties);
            mixpanelAPI.registerSuperProperties(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void identifyUser(Context context) {
        final User currentUser = AppCache.getUser(context);
        // Does nothing when there is no cached user; otherwise email, id and name ride along on
        // later events.
        if (currentUser != null) {
            registerSuperProperties(context, createEntry(EventField.EMAIL, currentUser.getEmail()),
                    createEntry(EventField.USER_ID, String.valueOf(currentUser.getId())),
                    createEntry(EventField.NAME, currentUser.getName()));
        }
    }
}
