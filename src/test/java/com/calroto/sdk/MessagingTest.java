/*
 * Runs end-to-end messaging between clients signed in as ann and bob. Each test gets a fresh
 * ChatServer and a conversation that exists on the server before any client does. Helpers carry
 * the shared flow: clients builds the instances, signIn answers each challenge with a signed
 * token, conversation resolves the known URI through waitForContent, messages opens a live query
 * ordered by position, and send posts text. Every wait goes through waitFor, which runs the main
 * looper between polls, and stopChat signs all clients out before stopping the server.
 */
package com.calroto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.PushNotificationPayload;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.Queryable;
import com.calroto.sdk.query.RecyclerViewController;
import com.calroto.sdk.query.SortDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.IdentityTokens;
import stubs.chat.ChatServer;

/**
 * Two users' clients against the chat stand-in, in a conversation that the stand-in creates as the
 * backend does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagingTest {
    /**
     * Per-test state is a new server, the list of clients to sign out afterwards, and a random
     * conversation id so no test sees another test's conversation.
     */
    private ChatServer chat;
    private final List<LayerClient> clients = new ArrayList<>();
    private final String conversationId = UUID.randomUUID().toString();
    /**
     * Clients address the conversation by this URI, built from the same id the server was given.
     */
    private final Uri conversationUri = Uri.parse("layer:///conversations/" + conversationId);

    @Before
    public void startChat() throws Exception {
        chat = new ChatServer();
        chat.start();
        // Every client in the test is created after this line, so all of them target this server.
        System.setProperty("calroto.server.url", chat.getUrl());
        // Both participants are on the conversation before either user signs in, so each client
        // has to sync it down rather than create it.
        chat.createConversation(conversationId, Arrays.asList("ann", "bob"));
    }

    @After
    public void stopChat() {
        // Signing out comes first, while the server can still answer the deauthentication.
        signOut(clients);
        chat.stop();
    }

    /**
     * Polls the condition every 10 ms for up to 15 seconds and fails with "timed out" after that.
     * Pending main-looper work runs before each sleep, so main-thread callbacks and controller
     * updates get delivered.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clients are all made before any signs in: a client made later would take up the session that
     * the preferences hold.
     */
    private LayerClient[] clients(int count) {
        // Every instance is kept in the field so that stopChat signs it out.
        for (int i = 0; i < count; i++) {
            clients.add(LayerClient.newInstance(RuntimeEnvironment.getApplication(), ChatServer.APP_ID, new LayerClient.Options()));
        }
        return clients.toArray(new LayerClient[0]);
    }

    public static void signIn(LayerClient client, String userId) {
        // The listener signs whatever nonce arrives for userId with a one-minute expiry, so
        // authentication completes without the test thread answering.
        client.registerAuthenticationListener(new LayerAuthenticationListener.BackgroundThread() {
            @Override public void onAuthenticated(LayerClient client, String userId) { }
            @Override public void onDeauthenticated(LayerClient client) { }
            @Override public void onAuthenticationError(LayerClient client, LayerException exception) { }

            @Override
            public void onAuthenticationChallenge(LayerClient client, String nonce) {
                client.answerAuthenticationChallenge(IdentityTokens.sign(userId, nonce, System.currentTimeMillis() / 1000 + 60));
            }
        });
        // Connect and authenticate are issued together, and the wait covers whichever finishes
        // last.
        client.connect();
        client.authenticate();
        waitFor(() -> client.isConnected() && client.isAuthenticated());
    }

    /**
     * Signs the clients out and waits until each has ended its session on its SDK thread, so that
     * none syncs on into the next test.
     */
    public static void signOut(List<LayerClient> clients) {
        // All deauthenticate calls go out first and the waits follow, so the clients sign out in
        // parallel rather than one after another.
        for (LayerClient client : clients) client.deauthenticate();
        for (LayerClient client : clients) waitFor(() -> !client.isAuthenticated());
    }

    /** What waitForContent answers: the content, or the failure. */
    public static AtomicReference<Object> await(LayerClient client, Uri id, long timeout) {
        // The callback can come on another thread. The atomic reference hands its result, either a
        // Queryable or an Exception, to the polling test thread.
        AtomicReference<Object> answer = new AtomicReference<>();
        client.waitForContent(id, timeout, new LayerClient.ContentAvailableCallback() {
            @Override
            public void onContentAvailable(LayerClient client, Queryable object) {
                answer.set(object);
            }

            @Override
            public void onContentFailed(LayerClient client, Uri uri, Exception e) {
                answer.set(e);
            }
        });
        // The timeout argument bounds the client's own wait, and waitFor's 15 seconds is the outer
        // limit.
        waitFor(() -> answer.get() != null);
        return answer;
    }

    private Conversation conversation(LayerClient client) {
        // Gives the client ten seconds to sync the conversation down.
        return (Conversation) await(client, conversationUri, 10_000).get();
    }

    /** The conversation's messages, kept current by the client, as the chat screen shows them. */
    public static RecyclerViewController<Message> messages(LayerClient client, Conversation conversation, List<String> changes) {
        // Only insertions, single-item changes and full data-set changes are recorded, as strings
        // such as "inserted 0", so a test can assert how the list was updated.
        RecyclerViewController<Message> controller = client.newRecyclerViewController(null, null, new RecyclerViewController.Callback() {
            @Override public void onQueryDataSetChanged(RecyclerViewController c) { changes.add("changed"); }
            @Override public void onQueryItemChanged(RecyclerViewController c, int position) { changes.add("changed " + position); }
            @Override public void onQueryItemRangeChanged(RecyclerViewController c, int start, int count) { }
            @Override public void onQueryItemInserted(RecyclerViewController c, int position) { changes.add("inserted " + position); }
            @Override public void onQueryItemRangeInserted(RecyclerViewController c, int start, int count) { changes.add("inserted " + start + "+" + count); }
            @Override public void onQueryItemRemoved(RecyclerViewController c, int position) { }
            @Override public void onQueryItemRangeRemoved(RecyclerViewController c, int start, int count) { }
            @Override public void onQueryItemMoved(RecyclerViewController c, int from, int to) { }
        });
        // Messages of this conversation are sorted by ascending position, so the list follows
        // conversation order rather than arrival order.
        controller.setQuery(Query.builder(Message.class)
                .predicate(new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, conversation))
                .sortDescriptor(new SortDescriptor(Message.Property.POSITION, SortDescriptor.Order.ASCENDING)).build());
        controller.execute();
        return controller;
    }

    public static void send(LayerClient client, Conversation conversation, String text) {
        // Every message carries a push payload titled Ann with the text as its body, whoever sends
        // it. The text itself is the single message part.
        MessageOptions options = new MessageOptions().defaultPushNotificationPayload(new PushNotificationPayload.Builder().title("Ann").text(text).build());
        conversation.send(client.newMessage(options, client.newMessagePart(text)));
    }

    public static List<String> texts(RecyclerViewController<Message> controller) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < controller.getItemCount(); i++) {
            Message message = controller.getItem(i);
            // Renders each item as "sender: text", decoding the first part as UTF-8, for example
            // "ann: Hi Bob".
            texts.add(message.getSender().getUserId() + ": " + new String(message.getMessageParts().get(0).getData(), StandardCharsets.UTF_8));
        }
        return texts;
    }

    private static boolean allAre(RecyclerViewController<Message> controller, Message.RecipientStatus status) {
        for (int i = 0; i < controller.getItemCount(); i++) {
            // Only bob's status is checked, since ann is the sender in every test that uses this.
            if (controller.getItem(i).getRecipientStatus().get(new Identity("bob")) != status) return false;
        }
        // An empty list counts as false, so a wait on allAre cannot pass before any message has
        // appeared.
        return controller.getItemCount() > 0;
    }

    @Test
    public void messagesOfBothUsersReachTheOtherInOrder() {
        // Both clients exist before either signs in, following the rule on clients.
        LayerClient[] both = clients(2);
        signIn(both[0], "ann");
        signIn(both[1], "bob");
        Conversation annsConversation = conversation(both[0]);
        Conversation bobsConversation = conversation(both[1]);
        List<String> bobsChanges = new ArrayList<>();
        RecyclerViewController<Message> bobsMessages = messages(both[1], bobsConversation, bobsChanges);
        RecyclerViewController<Message> annsMessages = messages(both[0], annsConversation, new ArrayList<>());

        send(both[0], annsConversation, "Hi Bob");
        waitFor(() -> bobsMessages.getItemCount() == 1);
        // Bob's first message arrives as a single insert at position 0, not as a full data-set
        // change.
        assertEquals(Arrays.asList("inserted 0"), bobsChanges);
        send(both[1], bobsConversation, "Hi Ann");
        waitFor(() -> annsMessages.getItemCount() == 2);
        // 300 copies of a 12-character phrase make a 3,600-character message, which checks that a
        // long part arrives intact.
        String longText = String.join("", Collections.nCopies(300, "a long line "));
        send(both[0], annsConversation, longText);

        List<String> expected = Arrays.asList("ann: Hi Bob", "bob: Hi Ann", "ann: " + longText);
        // Both sides must end with the same order whoever sent each message.
        waitFor(() -> texts(bobsMessages).equals(expected));
        waitFor(() -> texts(annsMessages).equals(expected));
        // Bob's client reports bob as its authenticated user.
        assertEquals(new Identity("bob"), both[1].getAuthenticatedUser());
    }

    @Test
    public void aUserWhoSignsInLaterGetsTheHistoryAndTheSenderSeesItDeliveredThenRead() {
        LayerClient[] both = clients(2);
        signIn(both[0], "ann");
        Conversation annsConversation = conversation(both[0]);
        RecyclerViewController<Message> annsMessages = messages(both[0], annsConversation, new ArrayList<>());
        // Ann sends three messages before bob has signed in, so they can reach SENT but not
        // DELIVERED.
        for (String text : new String[]{"one", "two", "three"}) send(both[0], annsConversation, text);
        waitFor(() -> annsMessages.getItemCount() == 3);
        waitFor(() -> allAre(annsMessages, Message.RecipientStatus.SENT));

        signIn(both[1], "bob");
        RecyclerViewController<Message> bobsMessages = messages(both[1], conversation(both[1]), new ArrayList<>());
        waitFor(() -> texts(bobsMessages).equals(Arrays.asList("ann: one", "ann: two", "ann: three")));
        // Once bob's client has synced the history, ann's copies move to DELIVERED.
        waitFor(() -> allAre(annsMessages, Message.RecipientStatus.DELIVERED));

        // Marking only the third message read is expected to turn all three READ on ann's side.
        bobsMessages.getItem(2).markAsRead();
        waitFor(() -> allAre(annsMessages, Message.RecipientStatus.READ));
    }

    @Test
    public void waitForContentAnswersAConversationThatExistsAndFailsForOneThatDoesNot() {
        LayerClient client = clients(1)[0];
        signIn(client, "ann");
        // The URI resolved for the server-created conversation equals the one the test built.
        assertEquals(conversationUri, conversation(client).getId());

        // The server never created this random id, and the 500 ms timeout makes the
        // CONTENT_NOT_FOUND failure arrive quickly.
        Object failure = await(client, Uri.parse("layer:///conversations/" + UUID.randomUUID()), 500).get();
        assertEquals(LayerException.Type.CONTENT_NOT_FOUND, ((LayerException) failure).getType());
    }

    @Test
    public void aConversationThatTheServerDeletesIsDeletedAndLosesItsMessages() {
        LayerClient client = clients(1)[0];
        signIn(client, "ann");
        Conversation conversation = conversation(client);
        RecyclerViewController<Message> messages = messages(client, conversation, new ArrayList<>());
        send(client, conversation, "Hi Bob");
        // Waiting for SENT ensures the message reached the server before the delete.
        waitFor(() -> allAre(messages, Message.RecipientStatus.SENT));

        // The deletion happens only on the server. The client must learn of it by syncing, mark
        // the conversation deleted and empty the live message list.
        chat.deleteConversation(conversationId);
        waitFor(conversation::isDeleted);
        waitFor(() -> messages.getItemCount() == 0);
    }
}
