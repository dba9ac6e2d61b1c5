/*
 * Covers how the app starts and signs in: the splash routing, the welcome pages, email login
 * against the backend stub and Facebook login through a stub account. A stub account is chosen by
 * a system property that @After clears. Screens are started with Robolectric and checked by the
 * activity they start, the dialog they show and what LocalStorage and AppCache hold afterwards.
 * Server work is awaited with Backend.waitFor, and the backend's request count shows whether a
 * request was sent.
 */
package me.pear.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.pear.R;
import me.pear.data.AppCache;
import me.pear.data.LocalStorage;
import me.pear.data.keys.FlagKey;
import me.pear.network.Backend;
import me.pear.network.models.user.User;
import me.pear.ui.common.dialogs.MessageDialogFragment;
import me.pear.ui.comparisons.ComparisonActivity;
import me.pear.ui.splash.SplashActivity;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void signOutOfFacebook() {
        // Clears the Facebook stub account so the next test does not sign in as this one.
        System.clearProperty("stubs.facebook.account");
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when the activity started nothing, so tests can compare the result
        // directly.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startLeadsANewUserToTheWelcomePagesAndASignedInOneToTheComparisonsWithThePushExtras() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without the logged-in flag the splash goes to the welcome pages and finishes itself.
        assertEquals(WelcomeActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(3, ((ViewPager) welcome.findViewById(R.id.welcome_pager)).getAdapter().getCount());
        TextView page = welcome.findViewById(R.id.onboarding_page_message);
        assertEquals(welcome.getString(R.string.welcome_page_compare), page.getText().toString());
        // assertSame holds because TypefaceUtils hands back its cached typeface, so the page
        // really uses the Lato asset.
        assertSame(TypefaceUtils.load(context.getAssets(), "fonts/Lato-Regular.ttf"), page.getTypeface());

        // With the flag set, the splash goes to the comparisons instead and passes on the push
        // extras unchanged.
        LocalStorage.open(context).putFlag(FlagKey.USER_LOGGED_IN, true);
        Intent push = new Intent().putExtra("me.pear.StartedFromPushNotification", true)
                .putExtra("me.pear.NotificationUserId", "7");
        splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ComparisonActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("me.pear.StartedFromPushNotification", false));
        assertEquals("7", next.getStringExtra("me.pear.NotificationUserId"));
    }

    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void emailSignInChecksTheAddressReachesTheComparisonsAndShowsTheServersMessage() {
        int requests = Backend.server().requestCount();
        login("ann@mail", "secret");
        assertEquals(context.getString(R.string.login_invalid_email), dialog().getContentView().getText().toString());
        // An address that fails the check is rejected before any request is sent, so the request
        // count does not change.
        assertEquals(requests, Backend.server().requestCount());

        String email = Backend.newEmail("ann").replace(".example", ".test");
        LoginActivity activity = login(email, "secret");
        // A correct sign-in finishes the login screen, starts the comparisons, sets the logged-in
        // flag and caches the user.
        Backend.waitFor(activity::isFinishing);
        assertEquals(ComparisonActivity.class.getName(), started(activity));
        assertTrue(LocalStorage.open(context).getFlag(FlagKey.USER_LOGGED_IN, false));
        assertEquals(email, AppCache.getUser(context).getEmail());

        LoginActivity again = login(email, "wrong");
        // The server's error text is shown in a MessageDialogFragment tagged "messageDialog", and
        // the login screen stays open.
        Backend.waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("messageDialog") != null);
        MessageDialogFragment message = (MessageDialogFragment) again.getSupportFragmentManager().findFragmentByTag("messageDialog");
        assertEquals("Wrong e-mail or password", ((TextView) message.getView().findViewById(R.id.dialog_message_text)).getText().toString());
        assertFalse(again.isFinishing());
    }

    private WelcomeActivity facebook(String account) {
        // The stub account is built from semicolon-separated fields. A fresh id from
        // System.nanoTime makes each call a new Facebook user.
        System.setProperty("stubs.facebook.account", "id=" + System.nanoTime() + ";" + account);
        Backend.server();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(R.id.welcome_facebook_button).performClick();
        // Returns once the sign-in flow has shown its first dialog, which the caller then checks.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void facebookSignInAsksForAMissingGenderAndBirthdayThenReachesTheComparisons() {
        // The stub grants no gender, so the app first asks about gender and then about the
        // birthday.
        WelcomeActivity activity = facebook("permissions=public_profile,user_birthday");
        assertEquals(context.getString(R.string.facebook_missing_gender), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(() -> dialog().getContentView().getText().toString().equals(context.getString(R.string.facebook_missing_birthday)));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(() -> activity.getFragmentManager().findFragmentByTag("datePickerDialog") != null);

        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("datePickerDialog");
        // Confirming the date picker with its preset date completes the profile. The test then
        // expects a female user aged 18.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        Backend.waitFor(activity::isFinishing);

        assertEquals(ComparisonActivity.class.getName(), started(activity));
        User user = AppCache.getUser(context);
        assertEquals("female", user.getGender());
        assertEquals(18, (int) user.getAge());
        assertTrue(LocalStorage.open(context).getFlag(FlagKey.FACEBOOK_USER, false));
        assertTrue(LocalStorage.open(context).getFlag(FlagKey.USER_LOGGED_IN, false));
    }

    @Test
    public void facebookSignInOfAnUnder18UserEndsInItsMessageAndSignsOutOfFacebook() {
        // The birthday is 18 years ago plus one day, so the user turns 18 tomorrow and is still
        // under 18.
        String birthday = DateTime.now().minusYears(18).plusDays(1).toString("MM/dd/yyyy");
        int requests = Backend.server().requestCount();
        WelcomeActivity activity = facebook("gender=male;birthday=" + birthday);

        assertEquals(context.getString(R.string.facebook_underage), dialog().getContentView().getText().toString());
        // After the underage message the app signs out of Facebook, and the current access token
        // clears asynchronously.
        Backend.waitFor(() -> AccessToken.getCurrentAccessToken() == null);
        // The age check happens before any backend request, so no account is created and no user
        // is cached.
        assertEquals(requests, Backend.server().requestCount());
        assertNull(AppCache.getUser(context));
        assertFalse(activity.isFinishing());
    }
}
