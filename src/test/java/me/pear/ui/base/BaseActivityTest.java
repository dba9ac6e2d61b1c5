/*
 * Checks BaseActivity's reactions to the version check and to network errors, using
 * WebsiteActivity as the concrete screen. openFromCold blocks the build's version on the backend
 * with a given status, starts the activity and waits for the validity dialog fragment. dialogView
 * then reads views from that fragment, and the After method unblocks the version after each test.
 * Tests click dialog buttons and check the intent started, whether the activity finishes, and what
 * LocalStorage keeps.
 */
package me.pear.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.pear.R;
import me.pear.data.LocalStorage;
import me.pear.data.keys.CacheKey;
import me.pear.data.keys.FlagKey;
import me.pear.data.keys.TokenKey;
import me.pear.network.Backend;
import me.pear.network.status.NetworkError;
import me.pear.ui.login.WelcomeActivity;
import me.pear.ui.terms.TermsPage;
import me.pear.ui.terms.WebsiteActivity;
import me.pear.util.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static final String VERSION = "1.0.3 (2301)";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void allowVersion() {
        Backend.server().allowVersion(VERSION);
    }

    /** Opens a screen as the first of the app, which makes PearApp check the version. */
    private BaseActivity openFromCold(String status) {
        // The message is "Version" followed by the status, which lets the tests match the dialog
        // text.
        Backend.server().blockVersion(VERSION, status, "Version " + status, "https://store.example/pear");
        BaseActivity activity = Robolectric.buildActivity(WebsiteActivity.class,
                WebsiteActivity.createIntent(context, TermsPage.PRIVACY)).setup().get();
        // The dialog appears after the version check completes, hence polling for the fragment by
        // tag instead of asserting at once.
        Backend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("validityResultDialog") != null);
        return activity;
    }

    private static View dialogView(BaseActivity activity, int id) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("validityResultDialog")).getView().findViewById(id);
    }

    @Test
    public void aBlockedVersionShowsTheValidityDialogWhoseUpdateOpensTheStoreAndStays() {
        BaseActivity activity = openFromCold("FORCE_UPDATE");
        assertEquals(context.getString(R.string.terms_privacy), ((TextView) activity.findViewById(R.id.website_title)).getText().toString());
        // The screen behind the dialog still loads its page: the privacy title and a URL ending in
        // /privacy.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.website_web_view)).getLastLoadedUrl().endsWith("/privacy"));

        assertEquals("Version FORCE_UPDATE", ((TextView) dialogView(activity, R.id.dialog_validity_result_text)).getText().toString());
        // A forced update offers no negative button.
        assertEquals(View.GONE, dialogView(activity, R.id.dialog_validity_result_negative_button).getVisibility());
        TextView update = (TextView) dialogView(activity, R.id.dialog_validity_result_positive_button);
        assertEquals(context.getString(R.string.general_update), update.getText().toString());
        update.performClick();
        // Runs the work posted to the main looper so the click's activity start is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/pear", store.getDataString());
        // The fragment is still attached after the store is opened.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("validityResultDialog"));
    }

    @Test
    public void aBannedUserIsLoggedOutWithTokensAndFlagsCleared() {
        Backend.signIn(context, Backend.newEmail("ban"));
        // Flags are set to non-default values and a chat token is stored, so the checks below can
        // tell what the ban logout removes and what it resets.
        LocalStorage.open(context).putFlag(FlagKey.SHOW_TUTORIAL, false).putFlag(FlagKey.SHOW_DOUBLE_TAP_DIALOG, false)
                .putFlag(FlagKey.FACEBOOK_USER, true).putToken(TokenKey.LAYER_AUTH_TOKEN, "chat");
        BaseActivity activity = openFromCold("BANNED");

        dialogView(activity, R.id.dialog_validity_result_positive_button).performClick();
        Backend.waitFor(activity::isFinishing);
        Intent welcome = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // CLEAR_TASK means the welcome screen replaces the whole task rather than stacking on it.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LocalStorage storage = LocalStorage.open(context);
        for (Enum<?> key : new Enum<?>[]{FlagKey.USER_LOGGED_IN, FlagKey.FACEBOOK_USER, TokenKey.AUTHORIZATION_TOKEN,
                TokenKey.LAYER_AUTH_TOKEN, TokenKey.FIREBASE_TOKEN_SEND, CacheKey.USER}) {
            // The key's name as assertion message shows which key survived.
            assertFalse(key.name(), storage.contains((Enum) key));
        }
        // Read with default false, these must be stored as true again, undoing the false written
        // before the ban.
        assertTrue(storage.getFlag(FlagKey.SHOW_TUTORIAL, false));
        assertTrue(storage.getFlag(FlagKey.SHOW_DOUBLE_TAP_DIALOG, false));
    }

    @Test
    public void networkErrorsShowTheirDialogsAndAnExpiredSessionLogsOut() {
        Backend.server();
        BaseActivity activity = Robolectric.buildActivity(WebsiteActivity.class,
                WebsiteActivity.createIntent(context, TermsPage.TERMS)).setup().get();
        CommonUtils.handleNetworkError(activity, NetworkError.NO_INTERNET);
        // NO_INTERNET shows the general error dialog and, as the wait below checks, also a
        // snackbar.
        assertEquals(context.getString(R.string.dialog_general_error), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        Backend.waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);

        CommonUtils.handleNetworkError(activity, NetworkError.AUTHORIZATION);
        MaterialDialog expired = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_authorization_message), expired.getContentView().getText().toString());
        // Confirming the expired-session dialog finishes the activity and opens the welcome
        // screen.
        expired.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(activity::isFinishing);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
