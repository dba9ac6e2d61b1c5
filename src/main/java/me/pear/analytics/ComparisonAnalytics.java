/*
 * Sends three kinds of comparison events under the COMPARISONS category: a photo view, a usage
 * duration, and a positive or negative result. The TYPE field tells them apart, and the photo and
 * result events also carry a timestamp.
 */
package me.pear.analytics;

import static me.pear.analytics.Analytics.createEntry;
import static me.pear.analytics.Analytics.createTimestampEntry;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import me.pear.analytics.AnalyticsConstants.EventCategory;
import me.pear.analytics.AnalyticsConstants.EventField;
import me.pear.analytics.AnalyticsConstants.EventValue;

public class ComparisonAnalytics {

    /**
     * A null comparedUserId goes out as the text "null", since String.valueOf picks its Object
     * overload for an Integer.
     */
    public static void trackPhotoComparison(Context context, int pageId, Integer comparedUserId) {
        Analytics.track(context, EventCategory.COMPARISONS,
                createEntry(EventField.TYPE, EventValue.PHOTO.getValue()),
                createEntry(EventField.PAGE_ID, String.valueOf(pageId)),
                createEntry(EventField.COMPARED_USER_ID, String.valueOf(comparedUserId)),
                createTimestampEntry());
    }

    /**
     * Truncated to whole seconds, so 59,999 ms is sent as "59".
     */
    public static void trackUsage(Context context, long durationMilis) {
        Analytics.track(context, EventCategory.COMPARISONS,
                createEntry(EventField.TYPE, EventValue.USAGE.getValue()),
                createEntry(EventField.USAGE_DURATION, String.valueOf(TimeUnit.MILLISECONDS.toSeconds(durationMilis))));
    }

    /**
     * Unlike trackPhotoComparison, a null userId is sent as an empty string.
     */
    public static void trackComparisonResult(Context context, Integer userId, boolean positive) {
        Analytics.track(context, EventCategory.COMPARISONS,
                createEntry(EventField.TYPE, positive ?
                        EventValue.PERFORMED_POSITIVELY.getValue() :
                        EventValue.PERFORMED_NEGATIVELY.getValue()),
                createEntry(EventField.COMPARED_USER_ID, userId != null ? String.valueOf(userId) : ""),
                createTimestampEntry());
    }

}
