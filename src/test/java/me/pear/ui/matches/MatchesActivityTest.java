package me.pear.ui.matches;

import static me.pear.network.Backend.choose;
import static me.pear.network.Backend.newEmail;
import static me.pear.network.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.pear.R;
import me.pear.events.MatchChangedEvent;
import me.pear.network.Backend;
import me.pear.network.Backend.Result;
import me.pear.network.actions.ConversationActions;
import me.pear.network.models.matches.Match;
import me.pear.network.models.user.User;
import me.pear.ui.chat.MessagesListActivity;
import me.pear.ui.comparisons.ComparisonActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MatchesActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MatchesActivity> controller;
    private MatchesActivity activity;

    /** Takes the screen off the event bus and closes its websocket, which later tests would share. */
    @After
    public void finish() {
        // Null when the test failed before start() or never called it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void matchesShowInTheirTabsMostRecentFirstAndATapOpensThatChat() throws InterruptedException {
        User me = signIn(context, newEmail("me"));
        User ann = matchWith(me, "ann");
        User bob = matchWith(me, "bob");
        User cy = matchWith(me, "cy");
        write(ann);
        // the backend counts in seconds: bob's message comes later, so bob comes first
        Thread.sleep(1100);
        write(bob);

        start(null);

        assertEquals(context.getString(R.string.matches_tab_stable), activity.tabLayout.getTabAt(0).getText());
        assertEquals(context.getString(R.string.matches_tab_expiring), activity.tabLayout.getTabAt(1).getText());
        assertEquals(List.of(bob.getName(), ann.getName()), names(0));
        // cy got no message, so cy stays in the expiring tab.
        assertEquals(List.of(cy.getName()), names(1));

        ListView stable = page(0);
        // Row 1 is ann, since bob's later message put bob first.
        stable.performItemClick(stable.getChildAt(1), 1, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagesListActivity.class.getName(), chat.getComponent().getClassName());
        // The chat gets the match parcelled under this extra key.
        Match match = Parcels.unwrap(chat.getParcelableExtra("me.pear.layer.messagelist.Match"));
        assertEquals(ann.getId(), match.getUser().getId());
    }

    @Test
    public void noMatchesShowTheEmptyLayoutWhoseButtonStartsComparing() {
        signIn(context, newEmail("me"));

        start(null);

        // With no match, the empty layout takes the pager's place.
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
        assertEquals(View.GONE, activity.viewPager.getVisibility());
        activity.findViewById(R.id.matches_start_comparing_button).performClick();
        // lets ButterKnife's debouncing (shared by all tests) take clicks again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ComparisonActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theExpiringTabExplainsItselfUntilGotIt() {
        User me = signIn(context, newEmail("me"));
        matchWith(me, "ann");
        start(null);

        // The first visit to the expiring tab shows an explanation dialog.
        activity.viewPager.setCurrentItem(1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.matches_expiring_message), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        activity.viewPager.setCurrentItem(0);
        // Coming back after Got it shows no new dialog, so the latest one is still the first.
        activity.viewPager.setCurrentItem(1);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMatchChangedOnTheWebsocketReloadsAndLoadsDoNotOverlap() {
        User me = signIn(context, newEmail("me"));
        User ann = signIn(context, newEmail("ann"));
        // Ann has chosen me but me has not chosen ann, so there is no match yet and the empty
        // layout shows.
        choose(context, me);
        signIn(context, me.getEmail());
        start(null);
        // Until the screen is subscribed, the event from ann's choice could come before anyone
        // listens.
        Backend.waitFor(() -> Backend.server().isSubscribed(me.getId()));
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());

        // choosing ann back makes the match, and the backend tells the screen; this comes while no
        // load runs, as an event during a load is dropped (and the next one would show the match)
        choose(context, ann);
        // A new match has no message yet, so it shows in the expiring tab.
        Backend.waitFor(() -> names(1).equals(List.of(ann.getName())));
        assertEquals(View.GONE, activity.emptyLayout.getVisibility());

        // a second event while a load runs starts no second request
        int requests = Backend.server().requestCount();
        EventBus.getDefault().post(new MatchChangedEvent());
        EventBus.getDefault().post(new MatchChangedEvent());
        // First waits for one request, then gives the main looper 300 ms in which a second one
        // would have gone out.
        Backend.waitFor(() -> Backend.server().requestCount() > requests);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(requests + 1, Backend.server().requestCount());
    }

    @Test
    public void aPushForAMatchOpensTheTabHoldingIt() {
        User me = signIn(context, newEmail("me"));
        User bob = matchWith(me, "bob");

        // The push names bob. Bob's match has no message, so it sits in the expiring tab at index
        // 1.
        start(String.valueOf(bob.getId()));

        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    /** Makes a match of the signed-in user and a new user; the app stays signed in as the first. */
    private User matchWith(User me, String name) {
        User other = signIn(context, newEmail(name));
        // The new user chooses me. After signing back in as me, me chooses them, which completes
        // the match.
        choose(context, me);
        signIn(context, me.getEmail());
        choose(context, other);
        return other;
    }

    /** Writes the first message to a match, which makes it stable. */
    private void write(User user) {
        Result<String> conversation = new Result<>();
        ConversationActions.createConversation(context, user.getId(), "hello", conversation);
        conversation.ok();
    }

    /** Starts the screen as the signed-in user, as a push would with a user id, and waits for the first load. */
    private void start(String notificationUserId) {
        // Without a push the extra is put as null.
        Intent intent = new Intent(context, MatchesActivity.class).putExtra("me.pear.NotificationUserId", notificationUserId);
        // The controller is kept so that finish() can destroy the screen.
        controller = Robolectric.buildActivity(MatchesActivity.class, intent).setup();
        activity = controller.get();
        // The first load has ended once the empty layout shows or either tab has rows.
        Backend.waitFor(() -> activity.emptyLayout.getVisibility() == View.VISIBLE || !names(0).isEmpty() || !names(1).isEmpty());
    }

    /** The page's list, or null until the pager lays the page out (it doesn't while it is hidden). */
    private ListView page(int position) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.matches_viewpager + ":" + position);
        return page == null ? null : (ListView) page.getView();
    }

    /** The names that the page's rows show, top to bottom. */
    private List<String> names(int position) {
        ListView list = page(position);
        List<String> names = new ArrayList<>();
        // A page that is not laid out gives an empty list, so waits on names() keep polling.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_match_name_text)).getText().toString());
        }
        return names;
    }
}
