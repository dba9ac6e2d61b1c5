/*
 * Sets up crash reporting, analytics, the messaging client, date-time support and the default font
 * when the process starts, then listens to its own activities' lifecycle. A counter of started
 * activities tells whether any screen is visible. The first start records when the foreground
 * began and may ask the screen to check validity. The last stop reports the seconds spent in the
 * foreground. Resumed activities are remembered by class, and a conversation id and a lazily built
 * LayerManager are kept for the rest of the app.
 */
package me.pear;

import static me.pear.analytics.Analytics.createEntry;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.calroto.sdk.LayerClient;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

import me.pear.analytics.Analytics;
import me.pear.analytics.AnalyticsConstants.EventCategory;
import me.pear.analytics.AnalyticsConstants.EventField;
import me.pear.analytics.AnalyticsConstants.UsageAction;
import me.pear.layer.LayerManager;
import me.pear.ui.base.BaseActivity;
import me.pear.ui.chat.MessagesListActivity;
import me.pear.ui.login.LoginActivity;
import me.pear.ui.login.WelcomeActivity;
import me.pear.ui.matches.MatchesActivity;
import me.pear.ui.splash.SplashActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PearApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities between onActivityStarted and onActivityStopped. On the usual Android
     * ordering, a new screen starts before the old one stops, so a switch between two screens
     * keeps the count above zero.
     */
    private int startedActivityCount = 0;

    private LayerManager layerManager;

    private String activeConversationId;

    private Class lastActivityClass;
    /**
     * Wall-clock time of the last 0-to-1 change of the counter, read again when it drops back to
     * 0.
     */
    private long foregroundStartTime;

    /**
     * Static so getTracker works without an instance, but analytics is only assigned in onCreate,
     * so getTracker needs onCreate to have run first.
     */
    private static GoogleAnalytics analytics;
    private static Tracker defaultTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(this);

        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().disabled(false).build();

        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());
        // Called only to create the Mixpanel instance early; the returned object is dropped.
        Analytics.getMixpanel(this);
        LayerClient.applicationCreated(this);
        JodaTimeAndroid.init(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Lato-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        analytics = GoogleAnalytics.getInstance(this);
        // With dry run off, hits are actually sent.
        analytics.setDryRun(false);
    }

    /**
     * Any MatchesActivity, including a subclass, is stored as MatchesActivity.class, and likewise
     * for MessagesListActivity; every other activity is stored as its own runtime class.
     */
    private void rememberActivity(Activity activity) {
        lastActivityClass = activity instanceof MatchesActivity
                ? MatchesActivity.class
                : activity instanceof MessagesListActivity
                ? MessagesListActivity.class
                : activity.getClass();
    }

    /**
     * Builds the tracker from the global_tracker XML config on first use; synchronized, so
     * concurrent first calls create only one.
     */
    public synchronized static Tracker getTracker() {
        if (defaultTracker == null) {
            defaultTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return defaultTracker;
    }

    public Class getLastActivityClass() {
        return lastActivityClass;
    }

    public void setActiveConversationId(String activeConversationId) {
        this.activeConversationId = activeConversationId;
    }

    public boolean isInForeground() {
        return startedActivityCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // No activity was started before this one, so the app has just come to the foreground.
        if (startedActivityCount == 0) {
            foregroundStartTime = System.currentTimeMillis();

            // Entry screens are skipped; among the rest, only BaseActivity instances are asked to
            // check validity, with a null argument.
            if (!activity.getClass().equals(SplashActivity.class)
                    && !activity.getClass().equals(WelcomeActivity.class)
                    && !activity.getClass().equals(LoginActivity.class)) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).checkValidity(null);
                }
            }
        }
        // Incremented after the check, so the zero test above sees the count from before this
        // start.
        startedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Updated on resume rather than start, so it follows the screen most recently brought to
        // the front.
        rememberActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount = startedActivityCount - 1;
        // The last started activity stopped. Example: a foreground start at 10,000 ms and an end
        // at 73,500 ms give 63,500 ms, which toSeconds truncates to "63".
        if (startedActivityCount == 0) {
            long foregroundEndTime = System.currentTimeMillis();
            Analytics.track(this,
                    EventCategory.APP_USAGE,
                    createEntry(EventField.TYPE, UsageAction.FOREGROUND_BACKGROUND.getValue()),
                    createEntry(EventField.USAGE_DURATION, String.valueOf(TimeUnit.MILLISECONDS.toSeconds(foregroundEndTime - foregroundStartTime))));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public String getActiveConversationId() {
        return activeConversationId;
    }

    /**
     * Created on the first request and reused by later calls.
     */
    public LayerManager getLayerManager() {
        if (layerManager == null) {
            layerManager = new LayerManager(this);
        }
        return layerManager;
    }

}
