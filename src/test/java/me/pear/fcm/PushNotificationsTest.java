package me.pear.fcm;

import static me.pear.network.Backend.choose;
import static me.pear.network.Backend.newEmail;
import static me.pear.network.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.MessagingTest;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.PushNotificationPayload;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pear.PearApp;
import me.pear.R;
import me.pear.data.AppCache;
import me.pear.fcm.model.NotificationType;
import me.pear.network.Backend;
import me.pear.network.Backend.Result;
import me.pear.network.actions.ConversationActions;
import me.pear.network.actions.MatchesFetcher;
import me.pear.network.actions.UserRepository;
import me.pear.network.models.matches.Match;
import me.pear.network.models.matches.MatchesResponse;
import me.pear.network.models.user.User;
import me.pear.ui.chat.MessagesListActivity;
import me.pear.ui.matches.MatchesActivity;
import me.pear.ui.splash.SplashActivity;
import stubs.backend.BackendServer;
import stubs.chat.ChatServer;
import stubs.fcm.CloudMessaging;

/**
 * The pushes of the backend and chat stand-ins reach this device (the app) through the Firebase
 * stand-in and become notifications, or don't, as the app's rules say. The app's user is Ann; the
 * others sign in on this device before it has its push token, so their pushes go elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BackendServer backend = Backend.server();
    /**
     * Robolectric's shadow of this manager keeps the posted notifications that shown() reads.
     */
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private ChatServer chat;

    @Before
    public void connect() throws Exception {
        chat = new ChatServer();
        chat.start();
        System.setProperty("calroto.server.url", chat.getUrl());
        backend.setConversationListener((id, user, other) -> chat.createConversation(id, Arrays.asList("" + user, "" + other)));
        CloudMessaging.connect(backend, chat);
    }

    @After
    public void disconnect() {
        // Backend keeps one server per sandbox across tests, so both listeners are cleared here;
        // if they stayed set, the next test's events would go to this test's stopped chat server.
        backend.setPushListener(null);
        backend.setConversationListener(null);
        chat.stop();
    }

    @Test
    public void aTokenRefreshUploadsTheTokenForTheSignedInUser() {
        User ann = signIn(context, newEmail("ann"));
        CloudMessaging.refreshToken();
        // Polls until the backend holds, under Ann's id, the same token the device has.
        Backend.waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(backend.pushToken(ann.getId())));
    }

    @Test
    public void aNewMatchShowsANotificationThatOpensTheSplashScreenWithItsExtras() {
        User ann = signIn(context, newEmail("ann"));
        User bob = signIn(context, newEmail("bob"));
        // Bob's choice comes before the token, so no push it causes reaches this device; Ann's
        // choice then completes the match, and its push is the one expected.
        choose(context, bob, ann);
        deviceGetsToken(ann);

        choose(context, ann, bob);
        Backend.waitFor(() -> shown().size() == 1);
        Notification notification = shown().get(0);
        assertEquals("New match", notification.extras.getString(Notification.EXTRA_TITLE));
        String text = notification.extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text, text.contains(bob.getName()));
        // The shadow of the PendingIntent gives back the Intent it wraps, so the test can check
        // where a tap leads and what it carries.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("me.pear.StartedFromPushNotification", false));
        assertEquals(NotificationType.NEWMATCH, opens.getSerializableExtra("me.pear.NotificationType"));
        assertEquals(String.valueOf(bob.getId()), opens.getStringExtra("me.pear.NotificationUserId"));
        assertEquals(text, opens.getStringExtra("me.pear.NotificationMessage"));
    }

    @Test
    public void noNewMatchNotificationWhileNewMatchPushesAreOff() {
        User ann = signIn(context, newEmail("ann"));
        User bob = signIn(context, newEmail("bob"));
        choose(context, bob, ann);
        deviceGetsToken(ann);
        // A User with only this field set works as a partial settings update; deviceGetsToken has
        // just turned both kinds on.
        User settings = new User();
        settings.setSendPushNotificationForNewMatches(false);
        save(settings);

        // Taking the count before the choice lets handledAfter wait for exactly this push; without
        // it the empty check could pass before the push arrived.
        int handled = CloudMessaging.handled();
        choose(context, ann, bob);
        handledAfter(handled);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void aPushWithoutATypeOrWithAnImageThatCannotBeFetchedStillShows() {
        deviceGetsToken(signIn(context, newEmail("ann")));
        Map<String, String> data = new HashMap<>();
        data.put("body", "Pear is down for an hour tonight");
        data.put("image", backend.apiUrl() + "no-such-image.png");
        CloudMessaging.send("backend", FirebaseInstanceId.getInstance().getToken(), data);
        Backend.waitFor(() -> shown().size() == 1);
        // With no type in the data the title falls back to the app name, and the failed image
        // fetch does not stop the post.
        assertEquals(context.getString(R.string.app_name), shown().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aChatMessageShowsUnlessItsConversationOrTheMatchesScreenIsOnScreen() {
        // The app's own chat client stands for Ann, and a second instance plays Bob's device.
        LayerClient appClient = ((PearApp) context).getLayerManager().getClient();
        LayerClient bobsClient = LayerClient.newInstance(context, ChatServer.APP_ID, new LayerClient.Options());
        User ann = signIn(context, newEmail("ann"));
        User bob = signIn(context, newEmail("bob"));
        choose(context, bob, ann);
        User cy = signIn(context, newEmail("cy"));
        // Cy and Ann choose each other, as do Bob and Ann, so Ann has two matches; only the Bob
        // match gets a conversation below.
        choose(context, cy, ann);
        choose(context, ann, cy);
        choose(context, ann, bob);
        Result<String> created = new Result<>();
        ConversationActions.createConversation(context, bob.getId(), "Hello Bob", created);
        Conversation bobsConversation = chatAs(bobsClient, bob, created.ok());
        // The token comes last, so the match pushes from the choices above reach no device and
        // shown() starts empty.
        deviceGetsToken(ann);

        // in the background
        send(bobsClient, bobsConversation, "Hi Ann");
        Backend.waitFor(() -> shown().size() == 1);
        assertEquals("Bob", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi Ann", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        notifications.cancelAll();

        // on the chat screen of a match that has no conversation yet
        Result<MatchesResponse> matches = new Result<>();
        MatchesFetcher.fetchMatches(context, matches);
        // Cy's match has no conversation and is taken from the expiring list; Bob's match, below,
        // comes from the stable list.
        ActivityController<MessagesListActivity> cysChat = chatScreen(matches.ok().getMatches().getExpiring().get(0));
        Backend.waitFor(appClient::isAuthenticated);
        send(bobsClient, bobsConversation, "Are you there?");
        // It still shows, because the screen in front is Cy's chat and not Bob's conversation.
        Backend.waitFor(() -> shown().size() == 1);
        notifications.cancelAll();

        // on the chat screen of this conversation, then on the matches screen
        ActivityController<MessagesListActivity> bobsChat = chatScreen(matches.ok().getMatches().getStable().get(0));
        // Cy's chat is paused and stopped only after Bob's chat is set up, which leaves Bob's
        // conversation as the screen in front.
        cysChat.pause().stop();
        int handled = CloudMessaging.handled();
        send(bobsClient, bobsConversation, "Ann?");
        handledAfter(handled);
        assertTrue(shown().isEmpty());
        ActivityController<MatchesActivity> matchesScreen = Robolectric.buildActivity(MatchesActivity.class).setup();
        // The matches screen is set up before Bob's chat stops, so the matches screen becomes the
        // one in front.
        bobsChat.pause().stop();
        send(bobsClient, bobsConversation, "Ann!");
        // Two pushes have been handled since the recorded count, hence handled + 1.
        handledAfter(handled + 1);
        assertTrue(shown().isEmpty());
        matchesScreen.pause().stop();
        MessagingTest.signOut(Arrays.asList(appClient, bobsClient));
    }

    private ActivityController<MessagesListActivity> chatScreen(Match match) {
        // setup() takes the activity through create, start and resume, so it counts as on screen;
        // the match goes in wrapped by Parceler.
        Intent intent = new Intent(context, MessagesListActivity.class).putExtra("me.pear.layer.messagelist.Match", Parcels.wrap(match));
        return Robolectric.buildActivity(MessagesListActivity.class, intent).setup();
    }

    private List<Notification> shown() {
        // Holds the notifications posted now; cancelAll removes them from this list.
        return shadowOf(notifications).getAllNotifications();
    }

    /** The device gets its push token while the user is signed in, and the app uploads it; pushes are on. */
    private void deviceGetsToken(User user) {
        // The helpers leave the app signed in as whoever acted last, so the user signs in again
        // before the token refresh uploads the token for them.
        signIn(context, user.getEmail());
        CloudMessaging.refreshToken();
        Backend.waitFor(() -> backend.pushToken(user.getId()) != null);
        // Both push kinds are switched on, so each test starts from the same settings.
        User settings = new User();
        settings.setSendPushNotificationForNewMatches(true);
        settings.setSendPushNotificationForNewMessage(true);
        save(settings);
    }

    /** Saves settings as the settings screen does. */
    private void save(User settings) {
        Result<User> saved = new Result<>();
        UserRepository.updateUser(context, settings, saved);
        // The backend's reply replaces the cached user, so the app's local copy matches what the
        // backend saved.
        AppCache.saveUser(context, saved.ok());
    }

    /** Waits until the device has handled one more push, and what it posted to the main thread. */
    private static void handledAfter(int handled) {
        Backend.waitFor(() -> CloudMessaging.handled() > handled);
        // The handler may post its notification to the main thread, so the looper is drained
        // before callers check shown().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other user's chat client (as on another device), signed in, with the conversation. */
    private static Conversation chatAs(LayerClient client, User user, String conversationId) {
        MessagingTest.signIn(client, String.valueOf(user.getId()));
        // Waits up to 10,000 ms for Bob's client to have the conversation that Ann's app created.
        return (Conversation) MessagingTest.await(client, Uri.parse("layer:///conversations/" + conversationId), 10_000).get();
    }

    private static void send(LayerClient client, Conversation conversation, String text) {
        // The payload title is always "Bob", so this helper only fits Bob's messages; the text
        // serves as both the message part and the push body.
        MessageOptions options = new MessageOptions().defaultPushNotificationPayload(new PushNotificationPayload.Builder().title("Bob").text(text).build());
        conversation.send(client.newMessage(options, client.newMessagePart(text)));
    }
}
