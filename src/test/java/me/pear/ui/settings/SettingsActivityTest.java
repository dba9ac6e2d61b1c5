/*
 * Tests the settings screen against the Backend test server and local storage: what it shows for
 * the cached or fetched user, what leaving saves and where it goes, and the rows that open other
 * screens, log out or delete the account. start grants location and turns GPS on, then waits for
 * the version text, which marks the screen ready. Backend state is prepared with update and read
 * back with me, while click idles the main looper after each tap. Range views hold their text at
 * child 0 and their seek bars after it.
 */
package me.pear.ui.settings;

import static me.pear.network.Backend.me;
import static me.pear.network.Backend.newEmail;
import static me.pear.network.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import me.pear.PearApp;
import me.pear.R;
import me.pear.data.AppCache;
import me.pear.data.LocalStorage;
import me.pear.data.keys.CacheKey;
import me.pear.data.keys.FlagKey;
import me.pear.data.keys.TokenKey;
import me.pear.data.models.UserLocation;
import me.pear.network.Backend;
import me.pear.network.Backend.Result;
import me.pear.network.actions.UserRepository;
import me.pear.network.models.user.User;
import me.pear.ui.comparisons.ComparisonActivity;
import me.pear.ui.login.WelcomeActivity;
import me.pear.ui.profile.MyProfileActivity;
import me.pear.ui.terms.TermsPage;
import me.pear.ui.terms.WebsiteActivity;
import stubs.chat.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each start; tests that restart the screen overwrite it.
     */
    private SettingsActivity activity;

    @Test
    public void showsTheCachedUserOrFetchesItWhenNoneIsCached() {
        signIn(context, newEmail("ann"));
        // Only these fields are set; the maximum age and distance stay unset on the backend.
        User settings = new User();
        settings.setSettingsMinAge(25);
        settings.setVisible(true);
        settings.setSendPushNotificationForNewMatches(true);
        settings.setSendPushNotificationForSystemMessages(true);
        update(settings);
        // With the cached user removed, the screen must fetch it.
        LocalStorage.open(context).remove(CacheKey.USER);

        start(new Intent());
        // a missing maximum age and distance show their defaults
        assertEquals("25 – 55", value(activity.ageRangeView));
        assertEquals("250 km", value(activity.distanceRangeView));
        // The hide toggle is the inverse of visible, so a visible user shows unchecked;
        // new-message pushes were never set and show unchecked.
        assertFalse(activity.hideProfileToggleView.isChecked());
        assertTrue(activity.matchesToggleView.isChecked());
        assertFalse(activity.messagesToggleView.isChecked());
        assertTrue(activity.systemNotificationsToggleView.isChecked());
        assertEquals("Version 1.0.3 (2301)", activity.versionTextView.getText().toString());

        settings.setSettingsMinAge(30);
        update(settings);
        // The first start cached the fetched user, so this start shows the cached minimum of 25
        // and not the backend's new 30.
        start(new Intent());
        assertEquals("25 – 55", value(activity.ageRangeView));
    }

    @Test
    public void leavingSavesOnlyTheSettingsAndTheLastLocationThenGoesWhereTheButtonSays() {
        User ann = signIn(context, newEmail("ann"));
        // The last known location is cached before start, and leaving sends it with the settings.
        AppCache.saveLastLocation(context, new UserLocation(48.5, 9.25));
        start(new Intent());
        User other = new User();
        other.setDescription("changed elsewhere");
        // Changed on the backend after the screen loaded; leaving must not overwrite it with the
        // screen's older copy.
        update(other);

        // the low end of the age range pushes the high end along
        seekBar(activity.ageRangeView, 0).setProgress(40);
        // Distance progress 79 is saved as a maximum of 80.
        seekBar(activity.distanceRangeView, 0).setProgress(79);
        // a visible user's profile shows as not hidden
        assertFalse(activity.hideProfileToggleView.isChecked());
        // Hides the profile and turns new-message pushes on, which saves visible as false and the
        // message push as true.
        activity.hideProfileToggleView.performClick();
        activity.messagesToggleView.performClick();
        // Progress 40 shows as a minimum of 58, and the high end, being lower, was raised to 58
        // too.
        assertEquals("58 – 58", value(activity.ageRangeView));
        click(R.id.action_toolbar_right_button);
        Intent comparison = waitForStart();
        assertEquals(ComparisonActivity.class.getName(), comparison.getComponent().getClassName());
        // Leaving by the right button with no extra clears the task and starts comparisons as its
        // new root.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                comparison.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        User saved = me(context);
        assertEquals(Integer.valueOf(58), saved.getSettingsMinAge());
        assertEquals(Integer.valueOf(58), saved.getSettingsMaxAge());
        assertEquals(Integer.valueOf(80), saved.getSettingsMaxDistance());
        assertEquals("km", saved.getSettingsDistanceUnit());
        assertFalse(saved.getVisible());
        assertTrue(saved.getSendPushNotificationForNewMessage());
        // The location reaches the backend as strings matching the cached decimals.
        assertEquals("48.5", saved.getLat());
        assertEquals("9.25", saved.getLng());
        // Description and name come back unchanged, so leaving sent only settings and location.
        assertEquals("changed elsewhere", saved.getDescription());
        assertEquals(ann.getName(), saved.getName());
        // The saved maximum age also reaches the local cache.
        assertEquals(Integer.valueOf(58), AppCache.getUser(context).getSettingsMaxAge());

        start(new Intent());
        click(R.id.action_toolbar_left_button);
        // Without an extra the left button opens the own profile; with StartedFromProfile it only
        // finishes, and with StartedFromComparison the right button only finishes too.
        assertEquals(MyProfileActivity.class.getName(), waitForStart().getComponent().getClassName());
        start(new Intent().putExtra("me.pear.StartedFromProfile", true));
        click(R.id.action_toolbar_left_button);
        Backend.waitFor(activity::isFinishing);
        start(new Intent().putExtra("me.pear.StartedFromComparison", true));
        click(R.id.action_toolbar_right_button);
        Backend.waitFor(activity::isFinishing);
        start(new Intent());
        activity.onBackPressed();
        Backend.waitFor(activity::isFinishing);
        // Back without an extra finishes and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedSaveShowsItsToastAndStillLeaves() {
        signIn(context, newEmail("ann"));
        // Kept to restore the valid token after the failures below.
        String token = LocalStorage.open(context).getToken(TokenKey.AUTHORIZATION_TOKEN, "");
        start(new Intent());
        // A token the backend rejects makes the save on leaving fail; the screen still finishes
        // and shows the failure toast.
        LocalStorage.open(context).putToken(TokenKey.AUTHORIZATION_TOKEN, "revoked");
        activity.onBackPressed();
        Backend.waitFor(activity::isFinishing);
        assertEquals(context.getString(R.string.settings_saving_failed_message), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        start(new Intent());
        // Changes the distance so there is something to save while offline.
        seekBar(activity.distanceRangeView, 0).setProgress(9);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network the save fails without a request, so the screen finishes at once and is
        // checked without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.settings_saving_failed_message), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        LocalStorage.open(context).putToken(TokenKey.AUTHORIZATION_TOKEN, token);
        // The distance set offline never reached the backend.
        assertNull(me(context).getSettingsMaxDistance());

        // with no cached user and a failed fetch, leaving sends none of the unfilled views
        User settings = new User();
        settings.setSettingsMinAge(25);
        update(settings);
        LocalStorage.open(context).remove(CacheKey.USER);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Built while offline, so the user fetch fails and the views stay unfilled; the network
        // returns before leaving.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The backend keeps its minimum age of 25 because nothing from the unfilled views was
        // sent.
        assertEquals(Integer.valueOf(25), me(context).getSettingsMinAge());
    }

    @Test
    public void eachTermsRowOpensItsPage() {
        signIn(context, newEmail("ann"));
        start(new Intent());
        int[] rows = {R.id.settings_algorithm_text, R.id.settings_privacy_text, R.id.settings_support_text, R.id.settings_terms_text};
        TermsPage[] pages = {TermsPage.ALGORITHM, TermsPage.PRIVACY, TermsPage.SUPPORT, TermsPage.TERMS};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            // Each row starts the website screen, run here for real, whose title and loaded url's
            // last path segment must match the row's page.
            WebsiteActivity website = Robolectric.buildActivity(WebsiteActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            assertEquals(context.getString(pages[i].getTitle()), ((TextView) website.findViewById(R.id.website_title)).getText().toString());
            assertTrue(shadowOf((WebView) website.findViewById(R.id.website_web_view)).getLastLoadedUrl().endsWith("/" + pages[i].getPath()));
        }
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        signIn(context, newEmail("ann"));
        start(new Intent());
        click(R.id.settings_contribute_share_text);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's title and the wrapped send intent's plain text both come from string
        // resources.
        assertEquals(context.getString(R.string.settings_share_pear), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(context.getString(R.string.settings_share_pear_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackAndTheTutorialRowsOpenTheirScreens() {
        signIn(context, newEmail("ann"));
        // Cleared first so the tutorial row can be seen setting it again.
        LocalStorage.open(context).putFlag(FlagKey.SHOW_TUTORIAL, false);
        start(new Intent());
        click(R.id.settings_contribute_feedback_text);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(R.id.settings_tutorial_text);
        assertTrue(LocalStorage.open(context).getFlag(FlagKey.SHOW_TUTORIAL, false));
        Intent comparison = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComparisonActivity.class.getName(), comparison.getComponent().getClassName());
        // The tutorial restarts comparisons in a cleared task, with the flag set so it shows.
        assertTrue((comparison.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void logoutSignsOutOfFacebookAndChatAndLandsOnWelcome() throws Exception {
        // Runs a chat server for this test and points the app's chat client at it through a system
        // property before connecting.
        ChatServer chat = new ChatServer();
        chat.start();
        System.setProperty("calroto.server.url", chat.getUrl());
        signIn(context, newEmail("ann"));
        PearApp app = (PearApp) context;
        app.getLayerManager().connect();
        // Logout is tested only once the chat client is authenticated, so its signing out can be
        // checked.
        Backend.waitFor(() -> app.getLayerManager().getClient().isAuthenticated());
        LocalStorage.open(context).putFlag(FlagKey.FACEBOOK_USER, true);
        // Sets a current Facebook token with one permission, with the user flagged as a Facebook
        // user, so logout has a session to end.
        AccessToken facebook = new AccessToken("facebook-token", new HashSet<>(Collections.singleton("public_profile")), new HashMap<>());
        AccessToken.setCurrentAccessToken(facebook);
        start(new Intent());

        click(R.id.settings_logout_text);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(activity::isFinishing);

        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(AccessToken.getCurrentAccessToken());
        // Logout clears the current token and empties the permissions of the old one.
        assertTrue(facebook.getPermissions().isEmpty());
        assertFalse(app.getLayerManager().getClient().isAuthenticated());
        // The authorization token and the cached user are both removed locally.
        assertFalse(LocalStorage.open(context).contains(TokenKey.AUTHORIZATION_TOKEN));
        assertNull(AppCache.getUser(context));
        chat.stop();
    }

    @Test
    public void deletingTheAccountRemovesItAtTheBackendOrKeepsItOnFailure() throws Exception {
        ChatServer chat = new ChatServer();
        chat.start();
        System.setProperty("calroto.server.url", chat.getUrl());
        String email = newEmail("ann");
        User ann = signIn(context, email);
        String token = LocalStorage.open(context).getToken(TokenKey.AUTHORIZATION_TOKEN, "");
        start(new Intent());

        // With a token the backend rejects, deletion fails: an error dialog shows and the screen
        // stays open.
        LocalStorage.open(context).putToken(TokenKey.AUTHORIZATION_TOKEN, "revoked");
        confirmDeletion();
        Backend.waitFor(() -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()
                .equals(context.getString(R.string.dialog_error_title)));
        assertEquals(context.getString(R.string.settings_delete_account_error),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(activity.isFinishing());

        // With the valid token restored, the second attempt deletes, toasts and goes to the
        // welcome screen.
        LocalStorage.open(context).putToken(TokenKey.AUTHORIZATION_TOKEN, token);
        confirmDeletion();
        Backend.waitFor(activity::isFinishing);
        assertEquals(context.getString(R.string.settings_account_deleted_message), ShadowToast.getTextOfLatestToast());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Signing in with the same email yields a new id, so the old account is gone from the
        // backend.
        assertNotEquals(ann.getId(), signIn(context, email).getId());
        chat.stop();
    }

    /**
     * Taps the delete row and confirms its dialog.
     */
    private void confirmDeletion() {
        click(R.id.settings_delete_account_text);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Starts the screen as the signed-in user and waits until it shows the user's settings. */
    private void start(Intent intent) {
        // with location granted and on, the screen asks for nothing and only gets fixes
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS on together with the granted permission means the screen asks neither to grant nor
        // to enable location and only receives fixes.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The caller's intent, with its extras, is aimed at the settings screen.
        activity = Robolectric.buildActivity(SettingsActivity.class, intent.setClass(context, SettingsActivity.class)).setup().get();
        Backend.waitFor(() -> activity.versionTextView.getText().length() > 0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // lets ButterKnife's debouncing (shared by all tests) take clicks again
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent waitForStart() {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent it found, since
        // getNextStartedActivity consumes it.
        Backend.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String value(android.view.ViewGroup rangeView) {
        // Child 0 of a range view is its label, such as "25 – 55".
        return ((TextView) rangeView.getChildAt(0)).getText().toString();
    }

    private static SeekBar seekBar(android.view.ViewGroup rangeView, int index) {
        // Seek bars follow the label, so index 0 is the first seek bar, at child 1.
        return (SeekBar) rangeView.getChildAt(1 + index);
    }

    private void update(User user) {
        Result<User> updated = new Result<>();
        UserRepository.updateUser(context, user, updated);
        // ok blocks until the backend answers, so the change is in place before the screen starts.
        updated.ok();
    }
}
