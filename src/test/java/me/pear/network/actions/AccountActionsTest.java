/*
 * Drives the account network calls against the backend returned by Backend.server() under
 * Robolectric, and checks both the server's answers and what each call leaves in LocalStorage and
 * AppCache. Each test works with its own account, made from a fresh address from newEmail and set
 * up through signIn or a direct registration call. Results arrive through Result objects. ok() is
 * used where a call must succeed and its value is read, await() where the failure's message or
 * error is checked.
 */
package me.pear.network.actions;

import static me.pear.network.Backend.newEmail;
import static me.pear.network.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.pear.data.AppCache;
import me.pear.data.LocalStorage;
import me.pear.data.keys.FlagKey;
import me.pear.data.keys.TokenKey;
import me.pear.network.Backend;
import me.pear.network.Backend.Result;
import me.pear.network.models.oauth.OauthRequest;
import me.pear.network.models.oauth.OauthRequestData;
import me.pear.network.models.user.User;
import me.pear.network.models.validity.ValidityResponse;
import me.pear.network.status.NetworkError;
import me.pear.network.status.VersionStatus;
import okhttp3.ResponseBody;
import stubs.IdentityTokens;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountActionsTest {

    /**
     * Initialised whenever JUnit creates an instance, which it does once per test method, so
     * Backend.server() runs before every test here, including those that never read this field.
     */
    private final BackendServer backend = Backend.server();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emailSignInCreatesTheAccountStoresTokenAndFlagsAndAWrongPasswordGetsTheServersMessage() {
        String email = newEmail("ann.lee");
        User user = signIn(context, email);
        LocalStorage storage = LocalStorage.open(context);
        // The empty default makes a missing token read as empty, which the isEmpty checks rely on.
        String firstToken = storage.getToken(TokenKey.AUTHORIZATION_TOKEN, "");
        assertEquals(email, user.getEmail());
        assertTrue(user.getName().startsWith("Ann Lee"));
        assertFalse(firstToken.isEmpty());
        // Each flag is read with the default opposite to the value expected, so a pass means the
        // flag was really written: USER_LOGGED_IN and SHOW_TUTORIAL stored as true, FACEBOOK_USER
        // stored as false.
        assertTrue(storage.getFlag(FlagKey.USER_LOGGED_IN, false));
        assertTrue(storage.getFlag(FlagKey.SHOW_TUTORIAL, false));
        assertFalse(storage.getFlag(FlagKey.FACEBOOK_USER, true));

        // Signing in again with the same address must reach the same account id, yet replace the
        // stored authorization token with a different one.
        assertEquals(user.getId(), signIn(context, email).getId());
        assertNotEquals(firstToken, storage.getToken(TokenKey.AUTHORIZATION_TOKEN, ""));

        Result<ResponseBody> wrong = new Result<>();
        // Same address with a different password; the failure must carry the server's message text
        // unchanged.
        UserRegistration.registerUser(context, email, "not the password", wrong);
        assertEquals("Wrong e-mail or password", wrong.await().message);
    }

    @Test
    public void oauthSignUpStoresTheTokenButNoLoginFlags() {
        // The birthday is twenty years and one day back, so the twentieth birthday has just passed
        // and the age read back below must be exactly 20, not 19.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -20);
        born.add(Calendar.DAY_OF_YEAR, -1);
        OauthRequestData data = new OauthRequestData();
        data.setProvider("facebook");
        // newEmail only varies the provider token between runs, so each run signs up a new OAuth
        // identity.
        data.setToken("fb-token-" + newEmail("oauth"));
        data.setGender("female");
        // Locale.US keeps the dd-MM-yyyy text independent of the device locale.
        data.setBirthday(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(born.getTime()));

        Result<ResponseBody> result = new Result<>();
        UserRegistration.registerWithOauth(context, new OauthRequest(data, "fcm-oauth"), result);
        // ok() is called only for its success check; the response body is not read.
        result.ok();

        LocalStorage storage = LocalStorage.open(context);
        assertFalse(storage.getToken(TokenKey.AUTHORIZATION_TOKEN, "").isEmpty());
        assertEquals("fcm-oauth", storage.getToken(TokenKey.FIREBASE_TOKEN_SEND, ""));
        // contains rather than getFlag: the OAuth path must not write the login flag at all, not
        // even as false.
        assertFalse(storage.contains(FlagKey.USER_LOGGED_IN));
        // The cached user must hold the gender that was sent and the age that follows from the
        // birthday.
        assertEquals("female", AppCache.getUser(context).getGender());
        assertEquals(Integer.valueOf(20), AppCache.getUser(context).getAge());
    }

    @Test
    public void userIsFetchedPatchedOnlyInTheFieldsSetAndDeletedAfterwhichItsTokenGetsAuthorizationError() {
        signIn(context, newEmail("bo"));
        User settings = new User();
        settings.setSettingsMinAge(30);
        settings.setVisible(false);
        Result<User> first = new Result<>();
        UserRepository.updateUser(context, settings, first);
        assertEquals(Integer.valueOf(30), first.ok().getSettingsMinAge());

        // This patch carries only the description. The fetch below must still show the minimum age
        // and visibility from the first patch, so fields left unset leave stored values untouched.
        User profile = new User();
        profile.setDescription("Likes hiking");
        Result<User> second = new Result<>();
        UserRepository.updateUser(context, profile, second);
        second.ok();

        Result<User> fetched = new Result<>();
        UserRepository.fetchUser(context, fetched);
        assertEquals("Likes hiking", fetched.ok().getDescription());
        // value is read directly because ok() just above has already returned it.
        assertEquals(Integer.valueOf(30), fetched.value.getSettingsMinAge());
        assertFalse(fetched.value.getVisible());

        // uploadFcmToken takes no callback, so the test polls until the sent-token key holds the
        // new token before asking the server for it.
        LocalStorage.open(context).putToken(TokenKey.FIREBASE_TOKEN, "fcm-new");
        UserRepository.uploadFcmToken(context);
        Backend.waitFor(() -> "fcm-new".equals(LocalStorage.open(context).getToken(TokenKey.FIREBASE_TOKEN_SEND, "")));
        Result<User> withToken = new Result<>();
        UserRepository.fetchUser(context, withToken);
        assertEquals("fcm-new", withToken.ok().getAndroidPushNotificationToken());

        Result<Void> deleted = new Result<>();
        // The next fetch, made after deletion with whatever token is still stored, must fail with
        // AUTHORIZATION.
        UserRepository.deleteUser(context, deleted);
        deleted.ok();
        Result<User> gone = new Result<>();
        UserRepository.fetchUser(context, gone);
        assertEquals(NetworkError.AUTHORIZATION, gone.await().error);
    }

    @Test
    public void offlineGivesNoInternetWithoutARequest() {
        signIn(context, newEmail("offline"));
        // Robolectric's shadow reports no active network from here on.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Request count taken before the call; an equal count afterwards shows the offline check
        // returns before any HTTP request.
        int requests = backend.requestCount();

        Result<User> result = new Result<>();
        UserRepository.fetchUser(context, result);

        // error is read without await, so the callback must already have fired by the time
        // fetchUser returns.
        assertEquals(NetworkError.NO_INTERNET, result.error);
        assertEquals(requests, backend.requestCount());
    }

    @Test
    public void versionCheckAnswersFromTheBlockedVersions() {
        Result<ValidityResponse> valid = new Result<>();
        // Nothing is blocked yet, so the running build must be reported valid.
        VersionChecker.checkValidity(context, valid);
        assertTrue(valid.ok().isValid());

        // The finally block unblocks the same version string so the block does not outlive this
        // test.
        backend.blockVersion("1.0.3 (2301)", "FORCE_UPDATE", "Please update Pear", "https://store.example/pear");
        try {
            Result<ValidityResponse> blocked = new Result<>();
            VersionChecker.checkValidity(context, blocked);
            assertFalse(blocked.ok().isValid());
            assertEquals(VersionStatus.FORCE_UPDATE, blocked.value.getType());
            assertEquals("Please update Pear", blocked.value.getMessage());
        } finally {
            backend.allowVersion("1.0.3 (2301)");
        }
    }

    @Test
    public void identityTokenIsForTheUserAndNonceAndFeedbackBecomesATicket() {
        User user = signIn(context, newEmail("cy"));
        Result<String> token = new Result<>();
        // The nonce contains plus and equals signs. The nce claim must echo it exactly, so any
        // form or URL encoding on the way would fail the check.
        LayerTokenActions.fetchLayerToken(LocalStorage.open(context).getToken(TokenKey.AUTHORIZATION_TOKEN, ""), "nonce+1=", token);
        JsonObject claims = IdentityTokens.verify(token.ok());
        // The prn claim carries the account id as a string.
        assertEquals(String.valueOf(user.getId()), claims.get("prn").getAsString());
        assertEquals("nonce+1=", claims.get("nce").getAsString());

        Result<Void> sent = new Result<>();
        FeedbackSender.submitFeedback(context, user.getName(), user.getEmail(), user.getId(), "Great app", sent);
        sent.ok();
        List<JsonObject> tickets = backend.tickets();
        // The newest ticket is taken to be last in the list.
        JsonObject ticket = tickets.get(tickets.size() - 1);
        assertEquals("Great app", ticket.getAsJsonObject("comment").get("body").getAsString());
        assertEquals(user.getEmail(), ticket.getAsJsonObject("requester").get("email").getAsString());
    }
}
