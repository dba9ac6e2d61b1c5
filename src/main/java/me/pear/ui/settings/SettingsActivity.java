/*
 * Shows and edits the signed-in user's age range, distance, profile visibility and notification
 * settings, and offers links to legal pages, sharing, feedback, the tutorial, logout and account
 * deletion. onCreate binds the views, reads which screen opened it, loads the user from cache or
 * network to fill the views, and takes the saved location. The back button and the toolbar's
 * profile and comparison buttons all go through submitSettings. It sends a settings-only User when
 * a user is loaded and the device is online, and then calls navigateTo whatever the outcome.
 * currentUser, userLocation and the two started-from flags are the state these steps share.
 */
package me.pear.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import me.pear.data.AppCache;
import me.pear.data.LocalStorage;
import me.pear.data.keys.FlagKey;
import me.pear.data.models.UserLocation;
import me.pear.network.actions.FacebookLogin;
import me.pear.network.actions.UserRepository;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.callbacks.SimpleErrorCallback;
import me.pear.network.models.user.User;
import me.pear.network.status.NetworkError;
import me.pear.ui.base.LocationActivity;
import me.pear.ui.common.views.ActionToolbar;
import me.pear.ui.comparisons.ComparisonActivity;
import me.pear.ui.dialogs.MessageDialogs;
import me.pear.ui.profile.MyProfileActivity;
import me.pear.ui.settings.model.UserSettings;
import me.pear.ui.settings.views.SettingsRangeView;
import me.pear.ui.settings.views.SettingsToggleView;
import me.pear.ui.terms.TermsPage;
import me.pear.ui.terms.WebsiteActivity;
import me.pear.util.CommonUtils;

public class SettingsActivity extends LocationActivity implements View.OnLongClickListener {
    @BindView(me.pear.R.id.settings_action_toolbar)
    ActionToolbar actionToolbar;
    @BindView(me.pear.R.id.settings_age_range_view)
    SettingsRangeView ageRangeView;
    /**
     * Stays null until loadUser succeeds. While it is null, submitSettings skips saving so default
     * view values never reach the server.
     */
    private User currentUser;
    @BindView(me.pear.R.id.settings_distance_range_view)
    SettingsRangeView distanceRangeView;
    @BindView(me.pear.R.id.settings_hide_profile_toggle)
    SettingsToggleView hideProfileToggleView;
    @BindView(me.pear.R.id.settings_matches_toggle)
    SettingsToggleView matchesToggleView;
    @BindView(me.pear.R.id.settings_messages_toggle)
    SettingsToggleView messagesToggleView;
    /**
     * May stay null. Latitude and longitude are only added to the update when it is set.
     */
    private UserLocation userLocation;
    @BindView(me.pear.R.id.settings_system_notifications_toggle)
    SettingsToggleView systemNotificationsToggleView;
    /**
     * These intent flags decide whether navigateTo returns to an existing screen by finishing or
     * starts a new one.
     */
    private boolean startedFromProfile;
    private boolean startedFromComparison;
    @BindView(me.pear.R.id.settings_version_text)
    TextView versionTextView;

    //region Navigation

    private enum NavigationAction {
        /**
         * The destination applied after a save attempt, whether or not the save succeeded.
         */
        FINISH, START_COMPARISON, START_PROFILE
    }

    //endregion

    //region Helper Methods

    private void saveUser(User user, final NavigationAction navigationAction) {
        // The progress dialog stays up until the update request reports back.
        showProgressResDialog(me.pear.R.string.dialog_saving);
        UserRepository.updateUser(this, user, new ResponseCallback<User>() {
            @Override
            public void onError(NetworkError networkError) {
                dismissDialog();
                Toast.makeText(SettingsActivity.this, me.pear.R.string.settings_saving_failed_message, Toast.LENGTH_SHORT).show();
                // Navigation also runs on failure, so a failed save still lets the user leave,
                // with only a toast as notice.
                navigateTo(navigationAction);
            }

            @Override
            public void onSuccess(User user) {
                // On success, the server's returned user replaces both currentUser and the cached
                // copy.
                currentUser = user;
                AppCache.saveUser(SettingsActivity.this, user);
                dismissDialog();
                navigateTo(navigationAction);
            }
        });
    }

    private void navigateTo(NavigationAction navigationAction) {
        switch (navigationAction) {
            case FINISH:
                finish();
                return;
            case START_COMPARISON:
                // When comparison opened this screen, finishing returns to it instead of stacking
                // a second comparison screen.
                if (!startedFromComparison) {
                    Intent intent = new Intent(getApplicationContext(), ComparisonActivity.class);
                    // These flags make comparison the only activity in a fresh task, removing this
                    // screen and everything below it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    return;
                }
                finish();
                return;
            case START_PROFILE:
                if (!startedFromProfile) {
                    // No flags are set and this screen is not finished, so settings stays
                    // underneath the profile.
                    startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                    return;
                }
                finish();
                return;
            default:
                return;
        }
    }

    private void saveSettings(UserSettings userSettings, final NavigationAction navigationAction) {
        // When the connectivity check fails, nothing is sent. A failure toast is shown and
        // navigation still happens, so the edits are dropped.
        if (!CallbackFactory.checkConnectivity(this, null)) {
            Toast.makeText(this, me.pear.R.string.settings_saving_failed_message, Toast.LENGTH_SHORT).show();
            navigateTo(navigationAction);
            return;
        }
        // The update is a fresh User carrying only the settings fields, the visibility flag and,
        // when known, the location.
        User settingsUpdate = new User();
        settingsUpdate.setSettingsMinAge(userSettings.getMinAge());
        settingsUpdate.setSettingsMaxAge(userSettings.getMaxAge());
        settingsUpdate.setSettingsMaxDistance(userSettings.getMaxDistance());
        // The distance unit is always sent as "km".
        settingsUpdate.setSettingsDistanceUnit("km");
        settingsUpdate.setVisible(userSettings.isProfileVisible());
        settingsUpdate.setSendPushNotificationForNewMessage(userSettings.isMessagesNotificationsEnabled());
        settingsUpdate.setSendPushNotificationForNewMatches(userSettings.isMatchesNotificationsEnabled());
        settingsUpdate.setSendPushNotificationForSystemMessages(userSettings.isSystemNotificationsEnabled());
        if (userLocation != null) {
            settingsUpdate.setLat(String.valueOf(userLocation.getLatitude()));
            settingsUpdate.setLng(String.valueOf(userLocation.getLongitude()));
        }
        saveUser(settingsUpdate, navigationAction);
    }

    private void openTerms(TermsPage termsPage) {
        startActivity(WebsiteActivity.createIntent(this, termsPage));
    }

    private void submitSettings(NavigationAction navigationAction) {
        // Without a loaded user the views hold only their defaults, which must not overwrite the
        // saved settings.
        if (currentUser == null) {
            navigateTo(navigationAction);
            return;
        }
        // Profile visibility is the inverse of the hide toggle, mirroring populateViews. For
        // example, visible true shows the toggle unchecked, and it is saved back as visible true.
        saveSettings(new UserSettings(ageRangeView.getAgeMin(), ageRangeView.getAgeMax(), distanceRangeView.getDistanceValue(), !hideProfileToggleView.isChecked(), matchesToggleView.isChecked(), messagesToggleView.isChecked(), systemNotificationsToggleView.isChecked()), navigationAction);
    }

    //endregion

    //region Setup

    /**
     * Sets the toolbar's profile and comparison navigation listeners
     */
    private void setupToolbar() {
        actionToolbar.setButtonClickListeners(view -> openProfile(), view -> openComparison());
    }

    /**
     * Reads from the intent which screen started this activity
     */
    private void readIntentExtras() {
        // Missing extras default to false, so navigateTo then opens a new screen rather than
        // finishing.
        if (getIntent() != null) {
            startedFromProfile = getIntent().getBooleanExtra("me.pear.StartedFromProfile", false);
            startedFromComparison = getIntent().getBooleanExtra("me.pear.StartedFromComparison", false);
        }
    }

    /**
     * Loads the cached user, or fetches it when there is none, and fills in the views
     */
    private void loadUser() {
        currentUser = AppCache.getUser(this);
        // A cached user fills the views at once with no network call and no progress dialog.
        if (currentUser != null) {
            populateViews();
            return;
        }
        showProgressResDialog(me.pear.R.string.dialog_loading);
        UserRepository.fetchUser(this, new ResponseCallback<User>() {
            @Override
            public void onError(NetworkError networkError) {
                // On failure the views keep their defaults and currentUser stays null, so leaving
                // the screen later skips the save.
                dismissDialog();
                CommonUtils.handleNetworkError(SettingsActivity.this, networkError);
            }

            @Override
            public void onSuccess(User user) {
                currentUser = user;
                AppCache.saveUser(SettingsActivity.this, user);
                // The views are filled before the dialog is dismissed, so the user never sees the
                // defaults.
                populateViews();
                dismissDialog();
            }
        });
    }

    /**
     * Fills in the views from the current user's settings
     */
    private void populateViews() {
        hideProfileToggleView.setChecked(!CommonUtils.isTrue(currentUser.getVisible()));
        populateAgeRange();
        populateDistance();
        populateToggles();
        // The version label is formatted from the fixed name and number passed here.
        versionTextView.setText(String.format(getString(me.pear.R.string.app_version), "1.0.3", 2301));
    }

    private void populateAgeRange() {
        // Missing values fall back separately. For example, a null minimum with a maximum of 40
        // gives the range 18 to 40.
        ageRangeView.setAgeRange(currentUser.getSettingsMinAge() != null ? currentUser.getSettingsMinAge() : 18, currentUser.getSettingsMaxAge() != null ? currentUser.getSettingsMaxAge() : 55);
    }

    private void populateDistance() {
        // A missing maximum distance shows as 250.
        distanceRangeView.setDistanceValue(currentUser.getSettingsMaxDistance() != null ? currentUser.getSettingsMaxDistance() : 250);
    }

    private void populateToggles() {
        matchesToggleView.setChecked(CommonUtils.isTrue(currentUser.getSendPushNotificationForNewMatches()));
        messagesToggleView.setChecked(CommonUtils.isTrue(currentUser.getSendPushNotificationForNewMessage()));
        systemNotificationsToggleView.setChecked(CommonUtils.isTrue(currentUser.getSendPushNotificationForSystemMessages()));
    }

    //endregion

    //region Actions

    /**
     * Opens a chooser to share the app
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        // ACTION_SEND with a plain-text type and a chooser lets the user pick any app that accepts
        // shared text.
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(me.pear.R.string.settings_share_pear_text));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(me.pear.R.string.settings_share_pear)));
    }

    /**
     * Saves the settings and navigates to the profile page
     */
    private void openProfile() {
        submitSettings(NavigationAction.START_PROFILE);
    }

    /**
     * Saves the settings and navigates to the comparison page
     */
    private void openComparison() {
        submitSettings(NavigationAction.START_COMPARISON);
    }

    /**
     * Shows logout confirmation
     */
    private void confirmLogout() {
        MessageDialogs.showConfirmDialog(this, me.pear.R.string.dialog_confirmation_title, me.pear.R.string.settings_logout_confirmation, me.pear.R.string.general_ok, me.pear.R.string.general_cancel, (dialog, which) -> logout(), null);
    }

    /**
     * Logs out from the application, signing out of Facebook first for Facebook users
     */
    private void logout() {
        showProgressResDialog(me.pear.R.string.dialog_loading);
        // For users flagged as Facebook users, the app logout runs only in the completion callback
        // of the Facebook sign-out.
        if (LocalStorage.open(this).getFlag(FlagKey.FACEBOOK_USER, false)) {
            FacebookLogin.logout(() -> CommonUtils.logout(SettingsActivity.this));
            return;
        }
        CommonUtils.logout(this);
    }

    /**
     * Shows delete account confirmation
     */
    private void confirmDeleteAccount() {
        MessageDialogs.showConfirmDialog(this, me.pear.R.string.dialog_confirmation_title, me.pear.R.string.settings_delete_account_confirmation, me.pear.R.string.general_ok, me.pear.R.string.general_cancel, (dialog, which) -> deleteAccount(), null);
    }

    /**
     * Deletes the account and logs out
     */
    private void deleteAccount() {
        showProgressResDialog(me.pear.R.string.dialog_account_deleting);
        UserRepository.deleteUser(this, new SimpleErrorCallback() {
            @Override
            public void onSuccess() {
                // The same Facebook-first order applies after the account has been deleted on the
                // server.
                if (LocalStorage.open(SettingsActivity.this).getFlag(FlagKey.FACEBOOK_USER, false)) {
                    FacebookLogin.logout(() -> onAccountDeleted());
                    return;
                }
                onAccountDeleted();
            }

            @Override
            public void onError(NetworkError networkError) {
                // On error the dialog is dismissed and an error is shown, and the user stays
                // signed in on this screen.
                dismissDialog();
                MessageDialogs.showErrorDialog(SettingsActivity.this, me.pear.R.string.settings_delete_account_error);
            }
        });
    }

    private void onAccountDeleted() {
        Toast.makeText(this, me.pear.R.string.settings_account_deleted_message, Toast.LENGTH_SHORT).show();
        CommonUtils.logout(this);
    }

    //endregion

    //region Listeners

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * Stores the location of the current user when it becomes available
     *
     * @param location of the current user
     */
    @Override
    public void onLocationAvailable(UserLocation location) {
        // This replaces the location read in onCreate, and the new value is used by the next save.
        userLocation = location;
    }

    //endregion

    //region System Methods

    @OnClick({me.pear.R.id.settings_algorithm_text, me.pear.R.id.settings_contribute_feedback_text, me.pear.R.id.settings_contribute_share_text, me.pear.R.id.settings_delete_account_text, me.pear.R.id.settings_logout_text, me.pear.R.id.settings_privacy_text, me.pear.R.id.settings_support_text, me.pear.R.id.settings_terms_text, me.pear.R.id.settings_tutorial_text})
    protected void onActionClick(View view) {
        Intent intent;
        // Only the feedback case breaks out to the shared startActivity at the end; every other
        // case handles itself and returns.
        switch (view.getId()) {
            case me.pear.R.id.settings_algorithm_text:
                openTerms(TermsPage.ALGORITHM);
                return;
            case me.pear.R.id.settings_contribute_feedback_text:
                intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                break;
            case me.pear.R.id.settings_contribute_share_text:
                shareApp();
                return;
            case me.pear.R.id.settings_delete_account_text:
                confirmDeleteAccount();
                return;
            case me.pear.R.id.settings_logout_text:
                confirmLogout();
                return;
            case me.pear.R.id.settings_privacy_text:
                openTerms(TermsPage.PRIVACY);
                return;
            case me.pear.R.id.settings_support_text:
                openTerms(TermsPage.SUPPORT);
                return;
            case me.pear.R.id.settings_terms_text:
                openTerms(TermsPage.TERMS);
                return;
            case me.pear.R.id.settings_tutorial_text:
                // The tutorial flag is stored before the restart, so the comparison screen in the
                // fresh task finds it set.
                LocalStorage.open(this).putFlag(FlagKey.SHOW_TUTORIAL, true);
                intent = new Intent(this, ComparisonActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super is not called. Closing happens in navigateTo with FINISH after the save attempt,
        // so leaving waits for the request.
        submitSettings(NavigationAction.FINISH);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(me.pear.R.layout.activity_settings);
        // Views are bound before setupToolbar and loadUser, because both use bound views.
        bindViews();
        setupToolbar();
        // The started-from flags are read before any navigation can run.
        readIntentExtras();
        loadUser();
        // The saved location is only a starting value; onLocationAvailable replaces it when a fix
        // arrives.
        userLocation = getSavedLocation();
    }

    //endregion
}
