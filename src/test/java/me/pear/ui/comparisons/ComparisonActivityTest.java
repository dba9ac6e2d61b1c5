/*
 * Drives the screen that shows two nearby users as cards and lets the signed-in user choose one or
 * drag one away. Each test creates its users around a random spot through Backend.nearby, and the
 * last one created, Ann in every test, is the viewer. Screens are started through start, and
 * touches are sent through the activity as real MotionEvents at the card centres. Pairs arrive
 * from the backend asynchronously, so checks poll with Backend.waitFor, and main-looper time is
 * advanced by hand to run animations, long presses and debouncing.
 */
package me.pear.ui.comparisons;

import static me.pear.network.Backend.me;
import static me.pear.network.Backend.nearby;
import static me.pear.network.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;

import me.pear.R;
import me.pear.data.LocalStorage;
import me.pear.data.keys.FlagKey;
import me.pear.network.Backend;
import me.pear.network.Backend.Result;
import me.pear.network.actions.ComparisonActions;
import me.pear.network.actions.MatchesFetcher;
import me.pear.network.models.comparisons.ComparisonResponse;
import me.pear.network.models.matches.MatchesResponse;
import me.pear.network.models.user.User;
import me.pear.ui.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComparisonActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    // Each test's users live around their own spot and see only users within 50 km.
    private final double lat = new Random().nextDouble() * 120 - 60;
    private final double lng = new Random().nextDouble() * 340 - 170;
    private ComparisonActivity activity;

    @Test
    public void thePairFromTheBackendShowsOnTheTwoCardsWhichFadeIn() {
        User bob = nearby(context, "bob", lat, lng);
        User cy = nearby(context, "cy", lat, lng);
        nearby(context, "ann", lat, lng);

        LocalStorage.open(context).putFlag(FlagKey.SHOW_TUTORIAL, false);
        // The screen is only created here, so both cards can be made fully transparent before it
        // starts. That way the fade-in has something to change.
        ActivityController<ComparisonActivity> screen = Robolectric.buildActivity(ComparisonActivity.class).create();
        activity = screen.get();
        activity.topCardView.setAlpha(0f);
        activity.bottomCardView.setAlpha(0f);
        screen.start().postCreate(null).resume().visible();
        Backend.waitFor(() -> {
            // Each poll advances the main looper by 50 ms so the fade animations move forward
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity.topCardView.getAlpha() == 1f && activity.bottomCardView.getAlpha() == 1f;
        });

        // The first pair holds the first two users created, bob on top and cy below.
        assertEquals(bob.getName(), name(activity.topCardView));
        assertEquals(cy.getName(), name(activity.bottomCardView));
    }

    @Test
    public void choosingTheTopCardSelectsItsUserShowsTheNextPairAndTheHintOnce() {
        User bob = nearby(context, "bob", lat, lng);
        User cy = nearby(context, "cy", lat, lng);
        User dee = nearby(context, "dee", lat, lng);
        User eve = nearby(context, "eve", lat, lng);
        User ann = nearby(context, "ann", lat, lng);
        start(false);

        // Choosing bob leaves cy in place, so dee, the next unseen user, fills the top card.
        doubleTap(activity.topCardView);
        // the bottom user keeps its side, the next one takes the chosen user's
        Backend.waitFor(() -> dee.getName().equals(name(activity.topCardView)));
        assertEquals(cy.getName(), name(activity.bottomCardView));
        // The first choice brings up the double-tap hint, which is dismissed here.
        MaterialDialog hint = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_comparison_double_tap), hint.getContentView().getText().toString());
        hint.getActionButton(DialogAction.POSITIVE).performClick();

        doubleTap(activity.topCardView);
        Backend.waitFor(() -> eve.getName().equals(name(activity.topCardView)));
        // The same dialog is still the latest after a second choice, so the hint was not shown
        // again.
        assertSame(hint, ShadowDialog.getLatestDialog());

        // bob was chosen, not passed: choosing ann back makes a match
        signIn(context, bob.getEmail());
        Result<ComparisonResponse> chosen = new Result<>();
        ComparisonActions.selectMatch(context, ann.getId(), chosen);
        // Bob choosing Ann back, after Ann chose him, creates the match that Bob's expiring list
        // shows first.
        chosen.ok();
        Result<MatchesResponse> matches = new Result<>();
        MatchesFetcher.fetchMatches(context, matches);
        assertEquals(ann.getId(), matches.ok().getMatches().getExpiring().get(0).getUser().getId());
    }

    @Test
    public void aCardDraggedAwayIsRejectedAndAShortDragPutsItBack() {
        nearby(context, "bob", lat, lng);
        User cy = nearby(context, "cy", lat, lng);
        User dee = nearby(context, "dee", lat, lng);
        nearby(context, "ann", lat, lng);
        start(false);

        // A 20-pixel drag is too short to reject the card, so it stays visible and the overlay is
        // hidden again.
        drag(activity.bottomCardView, 20);
        assertEquals(View.VISIBLE, activity.bottomCardView.getVisibility());
        assertEquals(View.GONE, activity.draggingOverlayView.getVisibility());

        // Dragging 600 pixels up rejects bob, and dee takes his place on top.
        drag(activity.topCardView, -600);
        // had the short drag passed cy, dee would come with another user
        Backend.waitFor(() -> dee.getName().equals(name(activity.topCardView))
                && activity.draggingOverlayView.getVisibility() == View.GONE);
        assertEquals(cy.getName(), name(activity.bottomCardView));
        assertEquals(View.VISIBLE, activity.topCardView.getVisibility());
        assertEquals(context.getString(R.string.dialog_comparison_elimination),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void fewerThanTwoUsersShowTheEmptyStateWhoseButtonOpensSettings() {
        nearby(context, "bob", lat, lng);
        nearby(context, "ann", lat, lng);

        // Apart from Ann herself there is only bob, fewer than a pair, so start returns on the
        // empty state.
        start(false);

        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.topCardView.getVisibility());
        activity.findViewById(R.id.comparisons_empty_settings_button).performClick();
        // lets ButterKnife's debouncing (shared by all tests) take clicks again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTutorialRunsItsTwoStepsAndIsNotShownAgain() {
        // Only the viewer is created, because this test is about the tutorial and needs no pair.
        nearby(context, "ann", lat, lng);
        start(true);
        TextView next = activity.tutorialView.findViewById(R.id.tutorial_continue_text);
        View back = activity.tutorialView.findViewById(R.id.tutorial_back_text);
        assertEquals(View.VISIBLE, activity.tutorialView.getVisibility());
        assertEquals(context.getString(R.string.comparison_tutorial_continue), next.getText().toString());
        // On the first step the back button is kept invisible, not gone, and the button reads
        // continue.
        assertEquals(View.INVISIBLE, back.getVisibility());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.comparison_tutorial_finish), next.getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());
        next.performClick();
        // The second click finishes the tutorial, and 600 ms of looper time pass before it is
        // checked as gone and saved as shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(View.GONE, activity.tutorialView.getVisibility());
        assertFalse(LocalStorage.open(context).getFlag(FlagKey.SHOW_TUTORIAL, true));
    }

    @Test
    public void aLocationFixIsSavedToTheUser() {
        nearby(context, "ann", lat, lng);
        // Fine-location permission and an enabled GPS provider let the screen listen for fixes.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(false);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix moves only the latitude, so the check on longitude shows it is saved unchanged.
        fix.setLatitude(lat + 0.01);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        // The backend stores coordinates as strings, so the test compares them with String.valueOf
        // of the fix.
        Backend.waitFor(() -> String.valueOf(fix.getLatitude()).equals(me(context).getLat()));
        assertEquals(String.valueOf(lng), me(context).getLng());
    }

    /** Starts the screen as the last signed-in user and waits for its first pair (or its empty state). */
    private void start(boolean tutorial) {
        // The tutorial flag has to be written before the activity is built, since the screen reads
        // it at start.
        LocalStorage.open(context).putFlag(FlagKey.SHOW_TUTORIAL, tutorial);
        activity = Robolectric.buildActivity(ComparisonActivity.class).setup().get();
        // Returns once a pair has arrived, shown by a non-empty top name, or once the empty state
        // shows, so tests never act on blank cards.
        Backend.waitFor(() -> !name(activity.topCardView).isEmpty() || activity.emptyLayout.getVisibility() == View.VISIBLE);
    }

    private void doubleTap(View card) {
        // Two taps 100 ms apart, each lifted 50 ms after it went down, all at the card's centre.
        long time = SystemClock.uptimeMillis();
        touch(card, time, time, MotionEvent.ACTION_DOWN, 0);
        touch(card, time, time + 50, MotionEvent.ACTION_UP, 0);
        touch(card, time + 100, time + 100, MotionEvent.ACTION_DOWN, 0);
        touch(card, time + 100, time + 150, MotionEvent.ACTION_UP, 0);
    }

    /** A long press, then a drag by dy pixels and a release; waits until the card has flown off or back. */
    private void drag(View card, float dy) {
        long time = SystemClock.uptimeMillis();
        touch(card, time, time, MotionEvent.ACTION_DOWN, 0);
        // Holding down for 600 ms of looper time before moving makes the press long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (int i = 0; i < 5; i++) {
            // Four moves stay at the press point and the fifth jumps by dy. All events share the
            // first down time, so they count as one gesture.
            touch(card, time, time + 600 + i, MotionEvent.ACTION_MOVE, i < 4 ? 0 : dy);
        }
        touch(card, time, time + 700, MotionEvent.ACTION_UP, dy);
        // Gives the fly-off or snap-back animation 700 ms of looper time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private void touch(View card, long downTime, long time, int action, float dy) {
        int[] at = new int[2];
        card.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(downTime, time, action,
                at[0] + card.getWidth() / 2f, at[1] + card.getHeight() / 2f + dy, 0);
        // Dispatching through the activity lets the window route the event to whichever view
        // handles it, as a real touch would.
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String name(View card) {
        return ((TextView) card.findViewById(R.id.comparison_card_name_text)).getText().toString();
    }
}
