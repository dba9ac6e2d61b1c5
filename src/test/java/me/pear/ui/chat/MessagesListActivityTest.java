/*
 * Runs Ann's side of the app against a local chat server and a backend stub while Bob talks
 * through a separate chat SDK client. The @Before step starts the chat server and points the SDK
 * at it through a system property. It wires the backend's conversation and unmatch events to
 * creating and deleting chat-server conversations, makes Ann and Bob choose each other, and signs
 * both chat clients in. Each test then opens the chat screen with Ann's only match and drives it
 * by clicks while polling with waitFor. The backend session is switched between the two users by
 * calling signIn again, and the helpers always hand it back to Ann.
 */
package me.pear.ui.chat;

import static me.pear.network.Backend.matches;
import static me.pear.network.Backend.newEmail;
import static me.pear.network.Backend.signIn;
import static me.pear.network.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.MessagingTest;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.query.RecyclerViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import me.pear.PearApp;
import me.pear.R;
import me.pear.data.LocalStorage;
import me.pear.data.keys.TokenKey;
import me.pear.layer.LayerManager;
import me.pear.network.Backend;
import me.pear.network.Backend.Result;
import me.pear.network.actions.ConversationActions;
import me.pear.network.actions.UserActions;
import me.pear.network.models.matches.Match;
import me.pear.network.models.matches.Matches;
import me.pear.network.models.user.User;
import me.pear.network.websocket.WebSocketManager;
import stubs.backend.BackendServer;
import stubs.chat.ChatServer;

/** Ann's app on the chat screen with her match Bob, whose chat client is the SDK's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BackendServer backend = Backend.server();
    private final ChatServer chat = new ChatServer();
    private LayerClient annsClient;
    private LayerClient bobsClient;
    private User ann;
    private User bob;

    @Before
    public void signInAnnAndBobAndMatchThem() throws IOException {
        chat.start();
        System.setProperty("calroto.server.url", chat.getUrl());
        // Creates the chat conversation with the backend's id and the two user ids as text, so
        // Ann's and Bob's clients find the same conversation.
        backend.setConversationListener((id, a, b) -> chat.createConversation(id, Arrays.asList("" + a, "" + b)));
        backend.setUnmatchListener((id, a, b) -> chat.deleteConversation(id));
        // both clients exist before either signs in: a later one would take up the stored session
        LayerManager layer = ((PearApp) context).getLayerManager();
        annsClient = layer.getClient();
        // Bob's client is a second SDK instance under the chat server's app id and is kept apart
        // from the app's LayerManager, which owns Ann's client.
        bobsClient = LayerClient.newInstance(context, ChatServer.APP_ID, new LayerClient.Options());
        bob = signIn(context, newEmail("bob"));
        ann = signIn(context, newEmail("ann"));
        // Both choices are needed to produce a match, and annsMatch fails if no match is listed.
        Backend.choose(context, ann, bob);
        Backend.choose(context, bob, ann);
        // Bob's chat identity is his backend id as text, the same form used as a participant id in
        // the conversation listener.
        MessagingTest.signIn(bobsClient, "" + bob.getId());
        // Makes sure the backend session is Ann's again before her chat client connects, because
        // layer.connect signs in the app's own client.
        signIn(context, ann.getEmail());
        layer.connect();
        // Without this wait a test could open the screen before Ann's client can load or send
        // messages.
        waitFor(annsClient::isAuthenticated);
    }

    @After
    public void stopChat() {
        // Signs out both clients before stopping the server they are connected to.
        MessagingTest.signOut(Arrays.asList(annsClient, bobsClient));
        chat.stop();
    }

    @Test
    public void aNewMatchGetsTheNewUserLayoutAndTheFirstMessageCreatesTheConversationThatReachesBob() {
        MessagesListActivity activity = open();
        assertEquals(View.VISIBLE, activity.newUserLayout.getVisibility());
        assertEquals(View.GONE, activity.toolbarNameText.getVisibility());
        // The title uses only Bob's first name, so a name such as "Bob Smith" gives the text for
        // "Bob".
        assertEquals(context.getString(R.string.chat_new_conversation_title, bob.getName().split(" ")[0]),
                activity.newUserTitle.getText().toString());

        send(activity, "Hi Bob");
        // The first send both creates the conversation and hides the new-user layout, so the test
        // waits for both at once.
        waitFor(() -> activity.newUserLayout.getVisibility() == View.GONE && activity.recyclerView.getChildCount() == 1);
        // The id of the newly created conversation is read from the app, because the test never
        // made it itself.
        String chatId = ((PearApp) context).getActiveConversationId();
        RecyclerViewController<Message> bobs = bobsMessages(chatId);
        // MessagingTest.texts puts the sender's id before each text, so Ann's message shows up in
        // Bob's list as "<ann id>: Hi Bob".
        waitFor(() -> MessagingTest.texts(bobs).equals(Arrays.asList(ann.getId() + ": Hi Bob")));
        // The backend's match record also keeps the latest text, which shows the send reached the
        // backend as well as the chat server.
        assertEquals("Hi Bob", annsMatch().getConversation().getLastMessage());
    }

    @Test
    public void anOpenedConversationListsItsMessagesAndSendingAddsOneAndUpdatesTheBackend() {
        bobWrites("Hello Ann");
        MessagesListActivity activity = open();
        // A conversation that already exists skips the new-user layout and loads its one message
        // from Bob.
        waitFor(() -> activity.recyclerView.getChildCount() == 1);
        assertEquals(View.GONE, activity.newUserLayout.getVisibility());
        assertEquals("Hello Ann", text(activity, 0, R.id.recycler_item_message_text));

        send(activity, "How are you?");
        waitFor(() -> activity.recyclerView.getChildCount() == 2);
        assertEquals("How are you?", text(activity, 1, R.id.recycler_item_message_text));
        // The backend update is awaited separately because it can arrive after the new row is
        // shown.
        waitFor(() -> "How are you?".equals(annsMatch().getConversation().getLastMessage()));
    }

    @Test
    public void ownMessagesShowTheirDeliveryStatusAndAnIncomingMessageIsMarkedRead() {
        String chatId = bobWrites("Hello Ann");
        RecyclerViewController<Message> bobs = bobsMessages(chatId);
        MessagesListActivity activity = open();
        waitFor(() -> activity.recyclerView.getChildCount() == 1);
        send(activity, "Hi Bob");
        // Bob's list holds his own "Hello Ann" at 0 and Ann's "Hi Bob" at 1, so item 1 is the one
        // he marks read.
        waitFor(() -> bobs.getItemCount() == 2);
        bobs.getItem(1).markAsRead();
        activity.recyclerView.getChildAt(0).performClick();
        // The status row ends with the localized read label after a space, so endsWith checks the
        // status without its first part.
        waitFor(() -> text(activity, 1, R.id.recycler_item_message_status).endsWith(" " + context.getString(R.string.message_status_read)));
        assertEquals(View.VISIBLE, activity.recyclerView.getChildAt(1).findViewById(R.id.recycler_item_message_status).getVisibility());

        // Bob's client sends a third message, so Ann's screen now has an incoming message it has
        // not yet read.
        MessagingTest.send(bobsClient, (Conversation) MessagingTest.await(bobsClient, uri(chatId), 10_000).get(), "Fine?");
        waitFor(() -> activity.recyclerView.getChildCount() == 3 && "Fine?".equals(text(activity, 2, R.id.recycler_item_message_text)));
        // Ann's open screen must mark the incoming message as read, which Bob sees as a READ
        // status for Ann's identity on item 2.
        waitFor(() -> bobs.getItemCount() == 3
                && bobs.getItem(2).getRecipientStatus().get(new Identity("" + ann.getId())) == Message.RecipientStatus.READ);
    }

    @Test
    public void aFailedReadMarkKeepsTheLoadingDialogUntilTheConversationHasLoaded() {
        // the chat server hears of the conversation only later, so it still loads when the mark fails
        backend.setConversationListener((id, a, b) -> { });
        // Bob creates the conversation on the backend only, so Ann's client cannot find it yet.
        signIn(context, bob.getEmail());
        Result<String> created = new Result<>();
        ConversationActions.createConversation(context, ann.getId(), "Hello Ann", created);
        // Result.ok blocks until the call finishes and returns the new conversation id.
        String chatId = created.ok();
        signIn(context, ann.getEmail());
        Match match = annsMatch();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the screen cannot mark the conversation read when it opens, so
        // that mark fails. The saved network info is restored right after the screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MessagesListActivity activity = open(match);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Only now does the chat server learn of the conversation. The loading dialog must stay up
        // until Ann's client has loaded it.
        chat.createConversation(chatId, Arrays.asList("" + ann.getId(), "" + bob.getId()));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        send(activity, "Hi Bob");
        waitFor(() -> activity.recyclerView.getChildCount() == 1);
    }

    @Test
    public void reportingAndUnmatchingReachTheBackendAndCloseTheScreen() {
        MessagesListActivity activity = open();
        // Index 1 in the first dialog is report and index 0 of the next list is the reason, which
        // DialogUtilsTest shows as inappropriate. The positive button confirms the report.
        activity.findViewById(R.id.toolbar_chat_more_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(1);
        choose(0).getActionButton(DialogAction.POSITIVE).performClick();
        // The server's reply comes back as a new MaterialDialog whose content is the response
        // message. The test waits for it because the report request runs in the background.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && context.getString(R.string.dialog_response_message).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.md_content)).getText().toString()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());

        // Reopening works only because reporting leaves the match in place, and annsMatch still
        // finds it.
        MessagesListActivity again = open();
        again.findViewById(R.id.toolbar_chat_more_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is unmatch and then the first reason. Unmatching sends no confirmation dialog
        // and closes the screen once the backend has it.
        choose(0);
        choose(0);
        waitFor(again::isFinishing);
        // After the unmatch the match is no longer listed as expiring on the backend.
        assertTrue(matches(context).getExpiring().isEmpty());
    }

    @Test
    public void anUnmatchFrameForThisMatchClosesTheScreen() {
        WebSocketManager socket = new WebSocketManager();
        // The socket authenticates with Ann's stored token, or an empty string if none is stored,
        // and the backend subscribes her.
        socket.openWebSocket(LocalStorage.open(context).getToken(TokenKey.AUTHORIZATION_TOKEN, ""));
        try {
            // The screen is opened only after the subscription, so the unmatch frame cannot be
            // sent before Ann is listening.
            waitFor(() -> backend.isSubscribed(ann.getId()));
            MessagesListActivity activity = open();
            signIn(context, bob.getEmail());
            Result<Void> unmatch = new Result<>();
            // Bob unmatches Ann from his side, and the backend pushes a frame for that match over
            // Ann's socket.
            UserActions.unmatchUser(context, "" + ann.getId(), "no_reason", unmatch);
            unmatch.ok();
            waitFor(activity::isFinishing);
        } finally {
            // Closing in finally keeps the socket from outliving a failed test.
            socket.closeWebSocket();
        }
    }

    private Match annsMatch() {
        Matches matches = matches(context);
        // Each test has a single match, which may be listed as stable or as expiring. The stable
        // one wins when both lists have entries.
        return matches.getStable().isEmpty() ? matches.getExpiring().get(0) : matches.getStable().get(0);
    }

    /** Opens the chat as the match list does; Ann is signed in. */
    private MessagesListActivity open() {
        return open(annsMatch());
    }

    private MessagesListActivity open(Match match) {
        // The match is passed in as a Parceler parcel under the same extra key the match list
        // uses. setup() then runs the activity through create, start, resume and visible.
        Intent intent = new Intent(context, MessagesListActivity.class)
                .putExtra("me.pear.layer.messagelist.Match", Parcels.wrap(match));
        return Robolectric.buildActivity(MessagesListActivity.class, intent).setup().get();
    }

    private static void send(MessagesListActivity activity, String text) {
        activity.inputEditText.setText(text);
        activity.sendButton.performClick();
        // lets ButterKnife's debouncing (shared by all tests) take clicks again
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bob's app starts the conversation with a message; Ann's stays signed in. Returns its chat id. */
    private String bobWrites(String text) {
        // The backend conversation is created as Bob, and the listener from setup also creates it
        // on the chat server. Bob's client then waits for it there before sending.
        signIn(context, bob.getEmail());
        Result<String> created = new Result<>();
        ConversationActions.createConversation(context, ann.getId(), text, created);
        String chatId = created.ok();
        MessagingTest.send(bobsClient, (Conversation) MessagingTest.await(bobsClient, uri(chatId), 10_000).get(), text);
        // Hands the backend session back to Ann so the screen opens as her.
        signIn(context, ann.getEmail());
        return chatId;
    }

    private RecyclerViewController<Message> bobsMessages(String chatId) {
        Conversation conversation = (Conversation) MessagingTest.await(bobsClient, uri(chatId), 10_000).get();
        // The returned controller keeps Bob's message list current, so later waits can poll its
        // count and items.
        return MessagingTest.messages(bobsClient, conversation, new ArrayList<>());
    }

    private static Uri uri(String chatId) {
        // The chat SDK finds conversations by this URI, built from the backend's conversation id.
        return Uri.parse("layer:///conversations/" + chatId);
    }

    private static String text(MessagesListActivity activity, int row, int id) {
        RecyclerView.ViewHolder holder = activity.recyclerView.findViewHolderForAdapterPosition(row);
        // Returns an empty string while the row is not bound yet, so waitFor predicates can poll
        // without a null check.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static MaterialDialog choose(int item) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Simulates picking a list row as a tap would, then idles so any follow-up dialog is
        // created. The dialog returned is the one that is latest after the pick.
        dialog.onItemSelected(dialog, new View(dialog.getContext()), item, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
