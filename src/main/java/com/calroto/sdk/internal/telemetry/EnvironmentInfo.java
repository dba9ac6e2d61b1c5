/*
 * Collects the app and OS environment for telemetry in one constructor pass. It records a fixed
 * platform string, the OS release, the caller's SDK version strings, the app label and version
 * from package metadata, the locale, the standard-time UTC offset and the labels of enabled
 * accessibility services. The app-name and app-version lookups fall back to null when their
 * resource or package is not found. Fields carry @SerializedName keys for Gson, and the getters
 * only read the stored values.
 */
package com.calroto.sdk.internal.telemetry;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class EnvironmentInfo {

    /**
     * Only key placed in mAccessibility; its value is null when no service is enabled.
     */
    private static final String KEY_ACCESSIBILITY_ENABLED_SERVICES = "enabled_services";
    private static final String PLATFORM_ANDROID = "android";
    /**
     * Both are used in the time zone split below, as 3600000 and 60000 milliseconds.
     */
    private static final long HOUR_IN_MILLISECONDS = TimeUnit.HOURS.toMillis(1L);
    private static final long MINUTE_IN_MILLISECONDS = TimeUnit.MINUTES.toMillis(1L);
    @SerializedName("platform")
    private String mPlatform;

    @SerializedName("os")
    private String mOs;

    @SerializedName("layer_sdk_version")
    private String mLayerSdkVersion;

    @SerializedName("ui_sdk_version")
    private String mUiSdkVersion;

    @SerializedName("layer_messenger_version")
    private String mLayerMessengerVersion;

    @SerializedName("app_name")
    private String mAppName;

    @SerializedName("app_version")
    private String mAppVersion;

    @SerializedName("locale")
    private String mLocale;

    @SerializedName("time_zone")
    private String mTimeZone;

    @SerializedName("accessibility")
    private Map<String, Set<String>> mAccessibility;

    /**
     * No-argument constructor for Gson to instantiate through when reading JSON.
     */
    @SuppressWarnings("unused")
    EnvironmentInfo() {}

    EnvironmentInfo(Context context, String layerSdkVersion, String uiSdkVersion, String layerMessengerVersion) {
        mPlatform = PLATFORM_ANDROID;
        mOs = Build.VERSION.RELEASE;
        mLayerSdkVersion = layerSdkVersion;
        mUiSdkVersion = uiSdkVersion;
        mLayerMessengerVersion = layerMessengerVersion;

        // get the application name
        CharSequence appName = null;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        try {
            // A labelRes of 0 means the label is not a string resource, so the literal
            // nonLocalizedLabel, which may be null, is used; otherwise the resource is resolved in
            // the current locale.
            if (applicationInfo.labelRes == 0) {
                appName = applicationInfo.nonLocalizedLabel;
            } else {
                appName = context.getString(applicationInfo.labelRes);
            }
            mAppName = appName != null ? appName.toString() : null;
        } catch (Resources.NotFoundException e) {
            mAppName = null;
        }

        // get the version name and code
        StringBuilder version = new StringBuilder();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Joins name and code with "+", so versionName "2.1" and versionCode 45 give "2.1+45".
            // An empty or null versionName, or a failed package lookup, yields null instead of a
            // bare code.
            if (!TextUtils.isEmpty(packageInfo.versionName)) {
                version.append(packageInfo.versionName);
                version.append("+");
                version.append(packageInfo.versionCode);
            } else {
                version = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        mAppVersion = version != null ? version.toString() : null;

        // get the locale
        Locale locale;
        // Only API level 24 exactly takes the first entry of getLocales(); every other level reads
        // the deprecated locale field.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) { // Nougat
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale;
        }
        // Language and country codes are joined by "_", e.g. "en_US"; with no country set the
        // result ends in "_", such as "fr_".
        mLocale = locale.getLanguage()+"_"+locale.getCountry();

        // get the time zone
        TimeZone tz = TimeZone.getDefault(); // get the device's default time zone
        // getRawOffset excludes daylight saving, so the string shows the standard-time offset even
        // during summer time.
        long timezone = tz.getRawOffset(); // offset in milliseconds during standard time
        // Hours divide with truncation toward zero, and minutes take the absolute remainder, so
        // only the hours part carries a sign. For 20700000 ms: hours = 5, remainder 2700000, /
        // 60000 = 45.
        long hours = timezone / (HOUR_IN_MILLISECONDS);
        long minutes = Math.abs(timezone % (HOUR_IN_MILLISECONDS)) / MINUTE_IN_MILLISECONDS;
        // Hours and two-digit minutes joined by ":": +5:30 gives "5:30", -3:30 gives "-3:30"; UTC
        // gives "0:00".
        mTimeZone = String.format(Locale.US, "%d:%02d", hours, minutes);

        // get accessibility information
        mAccessibility = new HashMap<>();
        // The set may be null, so the map then holds a null value under the key rather than an
        // empty set.
        mAccessibility.put(KEY_ACCESSIBILITY_ENABLED_SERVICES, getEnabledAccessibilityTypes(context));
    }

    /**
     * Builds the set from each enabled service of any feedback type. Each service's display label
     * has its spaces turned into underscores and is then passed through
     * AndroidFieldNamingStrategy.handleWords. The HashSet keeps one entry when processed labels
     * match, and an empty result returns null rather than an empty set.
     */
    static Set<String> getEnabledAccessibilityTypes(Context context) {
        Set<String> accessibilityServiceNames = new HashSet<>();
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        for (AccessibilityServiceInfo serviceInfo : manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            accessibilityServiceNames.add(AndroidFieldNamingStrategy.handleWords(serviceInfo.getResolveInfo().loadLabel(packageManager).toString().replace(' ', '_')));
        }
        return accessibilityServiceNames.isEmpty() ? null : accessibilityServiceNames;
    }

    @SuppressWarnings("unused")
    Map<String, Set<String>> getAccessibility() {
        return mAccessibility;
    }

    @SuppressWarnings("unused")
    String getAppName() {
        return mAppName;
    }

    @SuppressWarnings("unused")
    String getAppVersion() {
        return mAppVersion;
    }

    @SuppressWarnings("unused")
    public String getLayerMessengerVersion() {
        return mLayerMessengerVersion;
    }

    @SuppressWarnings("unused")
    String getLayerSdkVersion() {
        return mLayerSdkVersion;
    }

    @SuppressWarnings("unused")
    String getLocale() {
        return mLocale;
    }

    @SuppressWarnings("unused")
    String getOs() {
        return mOs;
    }

    @SuppressWarnings("unused")
    String getPlatform() {
        return mPlatform;
    }

    @SuppressWarnings("unused")
    String getTimeZone() {
        return mTimeZone;
    }

    @SuppressWarnings("unused")
    String getUiSdkVersion() {
        return mUiSdkVersion;
    }
}
