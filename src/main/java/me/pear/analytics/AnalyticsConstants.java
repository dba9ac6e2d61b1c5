/*
 * Holds the fixed strings used as Mixpanel event names, property keys and property values. Each
 * enum pairs a constant with a string returned by getValue. It is that string, not the constant
 * name, that Analytics puts into the JSON it sends.
 */
package me.pear.analytics;

public class AnalyticsConstants {

    /**
     * Event names passed to Analytics.track; changing a string changes the name sent, so past and
     * future events would no longer share a name.
     */
    public enum EventCategory {

        CHAT("Chat"),
        MATCHES("Matches"),
        PROFILE_EDITING("Profile editing"),
        COMPARISONS("Comparsions"),
        LOGIN("Login"),
        SIGN_UP("Sign up"),
        APP_USAGE("App usage");

        /**
         * Set once by the constructor; getValue is its only reader.
         */
        private String value;

        EventCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Property keys; toJson writes each value under getValue(), so two constants with the same
     * string would overwrite each other within one event.
     */
    public enum EventField {
        DATE_CHAT_TRANSACTION("dateOfChatTransaction"),
        TYPE("type"),
        DATE_MATCHES("dateMatched"),
        PHOTOS_ADDED("photosAdded"),
        USER_ID("userId"),
        COMPARED_USER_ID("comparedUserId"),
        DATE_TIME_PERFORMED("dateTimePerfomed"),
        COMPLETED_SUCCESSFULLY("completedSuccessfully"),
        PAGE_ID("pageId"),
        EMAIL("email"),
        NAME("name"),
        CREATED("created"),
        LAST_DATE_PROFILE_COMPLETED("lastDateProfileCompleted"),
        USAGE_DURATION("usageDuration");

        private String value;

        EventField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum EventType {
        WRITE("write"),
        RECEIVE("receive"),
        HELLO_MESSAGE("helloMessage"),
        USAGE("usage");

        private String value;

        EventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values for the TYPE field; ComparisonAnalytics sends PHOTO, USAGE or one of the two
     * PERFORMED values.
     */
    public enum EventValue {
        PHOTO("photo"),
        IDLE("idle"),
        PERFORMED_POSITIVELY("performedPositively"),
        PERFORMED_NEGATIVELY("performedNegatively"),
        USAGE("usage");

        private String value;

        EventValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * PHOTOS has the same string as EventField.PHOTOS_ADDED.
     */
    public enum ProfileSection {
        BIOGRAPHY("bioAdded"),
        PHOTOS("photosAdded");

        private String value;

        ProfileSection(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SignUpMethod {
        FACEBOOK("facebook"),
        EMAIL("email");

        private String value;

        SignUpMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * PearApp sends FOREGROUND_BACKGROUND as the TYPE of its APP_USAGE event when the app leaves
     * the foreground.
     */
    public enum UsageAction {
        FOREGROUND_BACKGROUND("foregroundBackground");

        private String value;

        UsageAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
