// Stand-in for Google Analytics' Tracker (see GoogleAnalytics): a hit is the tracker's parameters
// with the hit's own, written to the log unless the instance is in dry run.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        if (!analytics.isDryRun()) {
            Log.i("GoogleAnalytics", sent.toString());
        }
    }
}
