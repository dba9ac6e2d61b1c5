/*
 * Holds seven settings values, set once by the constructor and only read back through the getters.
 * The constructor copies the values as given, without checking ranges or that the minimum age is
 * below the maximum.
 */
package me.pear.ui.settings.model;

/**
 * The search, visibility and notification settings as the settings screen reads them from its views.
 */
public class UserSettings {
    private final int minAge;
    private final int maxAge;
    private final int maxDistance;
    private final boolean profileVisible;
    private final boolean matchesNotificationsEnabled;
    private final boolean messagesNotificationsEnabled;
    private final boolean systemNotificationsEnabled;

    /**
     * The order is minimum age, maximum age and distance, then the visibility flag and the
     * matches, messages and system notification flags. Adjacent ints and booleans can be swapped
     * without a compile error.
     */
    public UserSettings(int minAge, int maxAge, int maxDistance, boolean profileVisible, boolean matchesNotificationsEnabled,
                        boolean messagesNotificationsEnabled, boolean systemNotificationsEnabled) {
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.maxDistance = maxDistance;
        this.profileVisible = profileVisible;
        this.matchesNotificationsEnabled = matchesNotificationsEnabled;
        this.messagesNotificationsEnabled = messagesNotificationsEnabled;
        this.systemNotificationsEnabled = systemNotificationsEnabled;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public boolean isProfileVisible() {
        return profileVisible;
    }

    public boolean isMatchesNotificationsEnabled() {
        return matchesNotificationsEnabled;
    }

    public boolean isMessagesNotificationsEnabled() {
        return messagesNotificationsEnabled;
    }

    public boolean isSystemNotificationsEnabled() {
        return systemNotificationsEnabled;
    }
}
