/*
 * Exercises the matching flow. Users are placed near one spot by nearby, offered in pairs by
 * ComparisonActions, and turned into matches when they choose each other. They then talk through
 * ConversationActions and are unmatched or reported through UserActions. Tests sign in as a given
 * user before the calls made on that user's behalf, so the order of signIn calls matters. The
 * backend reports conversation creation and unmatching through listeners that each test sets and
 * clears in finally. The websocket test collects EventBus events in an Events queue.
 */
package me.pear.network.actions;

import static me.pear.network.Backend.choose;
import static me.pear.network.Backend.matches;
import static me.pear.network.Backend.nearby;
import static me.pear.network.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.pear.data.AppCache;
import me.pear.data.LocalStorage;
import me.pear.data.keys.TokenKey;
import me.pear.data.models.CachedMatches;
import me.pear.events.MatchChangedEvent;
import me.pear.events.NewConversationEvent;
import me.pear.events.NewMessageEvent;
import me.pear.events.UserUnmatchEvent;
import me.pear.network.Backend;
import me.pear.network.Backend.Result;
import me.pear.network.models.comparisons.ComparisonResponse;
import me.pear.network.models.matches.Conversation;
import me.pear.network.models.matches.Match;
import me.pear.network.models.matches.Matches;
import me.pear.network.models.profile.images.upload.UploadSuccessResponse;
import me.pear.network.models.user.User;
import me.pear.network.websocket.WebSocketManager;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MatchingActionsTest {

    private final BackendServer backend = Backend.server();
    private final Context context = RuntimeEnvironment.getApplication();
    // Each test's users live around their own spot and see only users within 50 km.
    private final double lat = new Random().nextDouble() * 120 - 60;
    /**
     * nextDouble lies in [0, 1), so latitude falls in [-60, 60) and longitude in [-170, 170); a
     * draw of 0.5 gives 0 for either.
     */
    private final double lng = new Random().nextDouble() * 340 - 170;

    @Test
    public void pairsAreRejectedAndChosenAndAMutualChoiceIsAnExpiringMatch() {
        User ann = nearby(context, "ann", lat, lng);
        User bob = nearby(context, "bob", lat, lng);
        User cy = nearby(context, "cy", lat, lng);

        signIn(context, ann.getEmail());
        Result<ComparisonResponse> pair = new Result<>();
        ComparisonActions.fetchComparisons(context, pair);
        // ann is offered bob and cy in that order. Rejecting cy returns the next offer, which now
        // holds only bob.
        assertEquals(Arrays.asList(bob.getId(), cy.getId()), ids(pair.ok()));
        Result<ComparisonResponse> rejected = new Result<>();
        ComparisonActions.rejectMatch(context, cy.getId(), rejected);
        assertEquals(Arrays.asList(bob.getId()), ids(rejected.ok()));
        // A one-sided choice makes no match. Only bob choosing ann back creates one, listed as
        // expiring with ann as the other user and no stable match yet.
        choose(context, ann, bob);
        assertTrue(matches(context).getExpiring().isEmpty());

        choose(context, bob, ann);
        Matches matches = matches(context);
        assertTrue(matches.getStable().isEmpty());
        Match match = matches.getExpiring().get(0);
        assertEquals(ann.getId(), match.getUser().getId());
        // Remaining time arrives as text. It must parse to a value above zero and no greater than
        // the backend's match lifetime.
        double remaining = Double.valueOf(match.getRemainingTime());
        assertTrue(remaining > 0 && remaining <= BackendServer.MATCH_LIFETIME);
    }

    @Test
    public void aConversationMakesTheMatchStableTracksReadingAndOnlyMatchesWithImageAndConversationAreCached() throws IOException {
        User ann = nearby(context, "ann", lat, lng);
        User bob = nearby(context, "bob", lat, lng);
        User cy = nearby(context, "cy", lat, lng);
        // ann ends up with two matches: cy's stays without a conversation, bob's gains one below.
        match(ann, cy);
        match(ann, bob);
        Result<UploadSuccessResponse> image = new Result<>();
        // The returned URL is later expected as bob's profile image in the cache, so this upload
        // must land on bob's account.
        ImageUploader.uploadImage(context, "", 0, file("bob.jpg", "bob's face"), image);
        String bobsPicture = image.ok().getNewImageUrl();
        List<Object> created = new ArrayList<>();
        // The listener receives the new conversation's id and both user ids. It is cleared in
        // finally so other tests' conversations don't append to this list.
        backend.setConversationListener((id, userId, otherId) -> created.addAll(Arrays.asList(id, userId, otherId)));
        Result<String> chat = new Result<>();
        try {
            signIn(context, ann.getEmail());
            ConversationActions.createConversation(context, bob.getId(), "Hello", chat);
            // The id handed back to the caller must be the one the backend recorded, with ann as
            // the creator and bob as the other user.
            assertEquals(Arrays.asList(chat.ok(), ann.getId(), bob.getId()), created);
        } finally {
            backend.setConversationListener(null);
        }

        signIn(context, bob.getEmail());
        Matches matches = matches(context);
        Conversation conversation = matches.getStable().get(0).getConversation();
        assertEquals("Hello", conversation.getLastMessage());
        assertFalse(conversation.getLastMessageRead());
        // On bob's side the conversation has turned the match stable, with its last message
        // counted as one unread.
        assertEquals(Integer.valueOf(1), matches.getStableUnreadCount());
        Result<Conversation> read = new Result<>();
        // With a null message and read set to true, only the read state changes, and the returned
        // conversation must report it.
        ConversationActions.updateConversation(context, chat.value, null, true, read);
        assertTrue(read.ok().getLastMessageRead());

        signIn(context, ann.getEmail());
        matches = matches(context);
        // From ann's side only cy's match, which has no conversation, is still expiring.
        assertEquals(1, matches.getExpiring().size());
        // Saving both lists, the cache drops cy's expiring match. Bob's match is found by the
        // conversation id, carrying the uploaded picture.
        AppCache.saveMatches(context, matches.getStable(), matches.getExpiring());
        CachedMatches cached = AppCache.getMatches(context);
        assertTrue(cached.getExpiringMatches().isEmpty());
        assertEquals(bob.getId(), cached.findMatchByLayerConversationId(chat.value).getId());
        assertEquals(bobsPicture, cached.findMatchByLayerConversationId(chat.value).getProfileImageUrl());
    }

    @Test
    public void websocketEventsReachEventBusAndAnUnmatchEndsTheMatchAndItsConversation() throws InterruptedException {
        User ann = nearby(context, "ann", lat, lng);
        User bob = nearby(context, "bob", lat, lng);
        Events events = new Events();
        // Registered before the socket opens so no event is missed.
        EventBus.getDefault().register(events);
        WebSocketManager socket = new WebSocketManager();
        List<Object> ended = new ArrayList<>();
        backend.setUnmatchListener((id, userId, otherId) -> ended.addAll(Arrays.asList(id, userId, otherId)));
        try {
            // The socket opens with the stored token, which the wait below shows is subscribed as
            // bob, so bob's socket receives the events.
            socket.openWebSocket(LocalStorage.open(context).getToken(TokenKey.AUTHORIZATION_TOKEN, ""));
            Backend.waitFor(() -> backend.isSubscribed(bob.getId()));

            match(bob, ann);
            // Each take waits for one event type; events of other types that arrive first are
            // dropped.
            events.take(MatchChangedEvent.class);
            Result<String> chat = new Result<>();
            ConversationActions.createConversation(context, bob.getId(), "Hello", chat);
            chat.ok();
            events.take(NewConversationEvent.class);
            Result<Conversation> message = new Result<>();
            ConversationActions.updateConversation(context, chat.value, "How are you?", false, message);
            message.ok();
            events.take(NewMessageEvent.class);

            Result<Void> unmatch = new Result<>();
            // The event must name ann by id and name. The listener must receive the conversation
            // id with ann and bob, and no stable match may remain.
            UserActions.unmatchUser(context, String.valueOf(bob.getId()), "1", unmatch);
            unmatch.ok();
            UserUnmatchEvent unmatched = events.take(UserUnmatchEvent.class);
            assertEquals(String.valueOf(ann.getId()), unmatched.getId());
            assertEquals(ann.getName(), unmatched.getName());
            assertEquals(Arrays.asList(chat.value, ann.getId(), bob.getId()), ended);
            assertTrue(matches(context).getStable().isEmpty());
        } finally {
            socket.closeWebSocket();
            EventBus.getDefault().unregister(events);
            backend.setUnmatchListener(null);
        }
    }

    @Test
    public void aReportedUserIsNoLongerOffered() {
        User ann = nearby(context, "ann", lat, lng);
        User bob = nearby(context, "bob", lat, lng);
        User cy = nearby(context, "cy", lat, lng);
        signIn(context, ann.getEmail());
        Result<Void> report = new Result<>();
        // After bob is reported, ann's next pair holds only cy.
        UserActions.reportUser(context, String.valueOf(bob.getId()), "2", report);
        report.ok();
        Result<ComparisonResponse> pair = new Result<>();
        ComparisonActions.fetchComparisons(context, pair);
        assertEquals(Arrays.asList(cy.getId()), ids(pair.ok()));
    }

    public static class Events {
        private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

        /**
         * With the parameter typed Object, every posted event is matched and queued.
         */
        @Subscribe
        public void onEvent(Object event) {
            received.add(event);
        }

        <T> T take(Class<T> type) throws InterruptedException {
            // Waits up to ten seconds for each next event. Events of other types are consumed and
            // lost, and a timeout ends the loop in an AssertionError naming the type.
            for (Object event; (event = received.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
            throw new AssertionError("no " + type.getSimpleName());
        }
    }

    /**
     * A match needs both choices: the user's first, then the other's.
     */
    private void match(User user, User other) {
        choose(context, user, other);
        choose(context, other, user);
    }

    private File file(String name, String content) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Keeps the server's order of comparison users, which the list assertions compare exactly.
     */
    private static List<Integer> ids(ComparisonResponse response) {
        List<Integer> ids = new ArrayList<>();
        for (User user : response.getComparisonUsers()) {
            ids.add(user.getId());
        }
        return ids;
    }
}
