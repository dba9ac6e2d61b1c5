/*
 * Runs the screen that shows two user cards, top and bottom, and handles picking one or dragging
 * one away. Each resume fetches a fresh pair from the server. Four readiness subjects gate the
 * cards' entrance animation until the data and every card view have reported ready. A selection or
 * a completed drag sends the result to the server and loads the next pair. While a card is
 * dragged, every touch goes to an overlay. The drag state clears only once both the exit delay has
 * passed and the next pair's request has returned.
 */
package me.pear.ui.comparisons;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.pear.PearApp;
import me.pear.R;
import me.pear.analytics.Analytics;
import me.pear.analytics.AnalyticsConstants;
import me.pear.analytics.ComparisonAnalytics;
import me.pear.data.AppCache;
import me.pear.data.LocalStorage;
import me.pear.data.keys.FlagKey;
import me.pear.data.models.UserLocation;
import me.pear.fcm.helpers.NotificationHelper;
import me.pear.fcm.model.NotificationType;
import me.pear.network.actions.ComparisonActions;
import me.pear.network.actions.UserRepository;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.comparisons.ComparisonResponse;
import me.pear.network.models.user.User;
import me.pear.network.status.NetworkError;
import me.pear.ui.base.LocationActivity;
import me.pear.ui.common.views.ActionToolbar;
import me.pear.ui.comparisons.listeners.CardDraggingListener;
import me.pear.ui.comparisons.listeners.CardSelectionListener;
import me.pear.ui.comparisons.models.CardPosition;
import me.pear.ui.comparisons.models.CardResult;
import me.pear.ui.comparisons.views.CardDraggingOverlayView;
import me.pear.ui.comparisons.views.ComparisonCardView;
import me.pear.ui.comparisons.views.TutorialView;
import me.pear.ui.dialogs.MessageDialogs;
import me.pear.ui.matches.MatchesActivity;
import me.pear.ui.models.ComparisonsState;
import me.pear.ui.policy.UserUtils;
import me.pear.ui.settings.SettingsActivity;
import me.pear.util.CommonUtils;

public class ComparisonActivity extends LocationActivity implements CardSelectionListener, CardDraggingListener,
        CardDraggingOverlayView.FinishedListener {

    @BindView(R.id.comparisons_action_toolbar)
    ActionToolbar actionToolbar;

    @BindView(R.id.comparisons_empty_layout)
    LinearLayout emptyLayout;

    @BindView(R.id.comparisons_overlay_swipe_view)
    CardDraggingOverlayView draggingOverlayView;

    @BindView(R.id.comparison_top_card)
    ComparisonCardView topCardView;

    @BindView(R.id.comparison_bottom_card)
    ComparisonCardView bottomCardView;

    @BindView(R.id.comparisons_tutorial_view)
    TutorialView tutorialView;

    /**
     * Holds the users shown in each slot and the last id placed in each slot;
     * assignComparisonCards reads those ids to keep a returning user in the same slot.
     */
    private ComparisonsState comparisonsState;
    private UserLocation userLocation;
    private User user;
    /**
     * Set in onResume; onPause subtracts it from the current time to get the visible duration in
     * milliseconds.
     */
    private long lastResumeTime;
    /**
     * While true, dispatchTouchEvent sends every touch to the dragging overlay instead of the
     * cards.
     */
    private boolean isDragging;
    /**
     * Counts events during one drag so the first four can be rewritten as presses; resetDragState
     * sets it back to zero.
     */
    private int touchCount;
    /**
     * Cleared when a card is selected and set again by every setEmptyState call, so toolbar taps
     * do nothing until the next pair has been shown or the empty state applied.
     */
    private boolean navigationEnabled = true;
    /**
     * Both dialog flags start from LocalStorage in onCreate and become false once the user presses
     * either button of their dialog.
     */
    private boolean showEliminationDialog;
    private boolean showDoubleTapDialog;
    /**
     * Set by two separate events after a completed drag; tryFinishAnimation resets the drag only
     * when both are true, and resetAnimationFlags clears both at the start of each drag.
     */
    private boolean exitAnimationDone = false;
    private boolean nextPairLoaded = false;
    private Disposable readinessSubscription;
    /**
     * These subjects start with no value, so combineLatest emits nothing until each of the four
     * has emitted at least once.
     */
    private BehaviorSubject<Boolean> dataLoaded = BehaviorSubject.create();
    private BehaviorSubject<Boolean> topCardReady = BehaviorSubject.create();
    private BehaviorSubject<Boolean> bottomCardReady = BehaviorSubject.create();
    private BehaviorSubject<Boolean> overlayReady = BehaviorSubject.create();

    /**
     * Uploads a copy of the current user, which carries the latest coordinates; success needs no
     * action and failures go to the shared network error handler.
     */
    private void sendUserDetails() {
        UserRepository.updateUser(this, UserUtils.copyProfile(user), new ResponseCallback<User>() {
            @Override
            public void onSuccess(User response) {}

            @Override
            public void onError(NetworkError error) {
                CommonUtils.handleNetworkError(ComparisonActivity.this, error);
            }
        });
    }

    /**
     * Acts only when the launching intent is marked as coming from a push. A null type,
     * ADMINMESSAGE or OTHER keeps the user here; any other type opens the matches screen and
     * passes on the notification's user id.
     */
    private void handlePushNotificationIntent() {
        if (getIntent() == null || !getIntent().getBooleanExtra("me.pear.StartedFromPushNotification", false))
            return;

        NotificationType type = (NotificationType) getIntent().getSerializableExtra("me.pear.NotificationType");
        if (type != null && type != NotificationType.ADMINMESSAGE && type != NotificationType.OTHER) {
            Intent intent = new Intent(getApplicationContext(), MatchesActivity.class);
            intent.putExtra("me.pear.StartedFromComparison", true);
            intent.putExtra("me.pear.NotificationUserId", getIntent().getStringExtra("me.pear.NotificationUserId"));
            startActivity(intent);
        }
    }

    private void registerForPushNotifications() {
        if (NotificationHelper.isFirebaseTokenStale(this))
            UserRepository.uploadFcmToken(this);
    }

    /**
     * The intent is built in every case but started only while navigation is enabled, which drops
     * taps made during a pending selection.
     */
    private void openActivity(Class clazz) {
        Intent intent = new Intent(getApplicationContext(), clazz);
        intent.putExtra("me.pear.StartedFromComparison", true);
        if (navigationEnabled)
            startActivity(intent);
    }

    /**
     * A null list or one with fewer than two users shows the empty layout; entries past the first
     * two are ignored.
     */
    private void showComparisonUsers(List<User> list) {
        if (CommonUtils.isNullOrEmpty(list) || list.size() < 2) {
            setEmptyState(true);
            return;
        }

        setEmptyState(false);
        assignComparisonCards(list);
    }

    /**
     * The previous-top id is replaced only by a non-null id, so a user with no id leaves the
     * earlier id in place. The card view is null-checked because the binding can clear it.
     */
    private void showTopComparison(User user) {
        comparisonsState.setTopComparisonObject(user);
        if (user.getId() != null)
            comparisonsState.setPreviousTopComparisonId(user.getId());
        if (topCardView != null)
            topCardView.setUser(user, getSavedLocation());
    }

    private void showBottomComparison(User user) {
        comparisonsState.setBottomComparisonObject(user);
        if (user.getId() != null)
            comparisonsState.setPreviousBottomComparisonId(user.getId());
        if (bottomCardView != null)
            bottomCardView.setUser(user, getSavedLocation());
    }

    /**
     * Keeps each returning user in the slot they held before. For example, with previous top 7 and
     * previous bottom 9, a response of [9, 7] matches list[0] against the previous bottom, so 9
     * stays at the bottom and 7 at the top. list[1] is checked only when list[0] matched neither
     * slot, and with no match the list order is used.
     */
    private void assignComparisonCards(List<User> list) {
        if (list.size() >= 2) {
            // show previous cards in same position where they got on to
            User topUser = list.get(0);
            User bottomUser = list.get(1);

            boolean showedPrevious = false;
            if (topUser.getId() != null) {
                if (topUser.getId().equals(comparisonsState.getPreviousTopComparisonId())) {
                    //TOP
                    showTopComparison(topUser);
                    showBottomComparison(bottomUser);
                    showedPrevious = true;
                } else if (topUser.getId().equals(comparisonsState.getPreviousBottomComparisonId())) {
                    //BOTTOM
                    showBottomComparison(topUser);
                    showTopComparison(bottomUser);
                    showedPrevious = true;
                }
            }

            if (!showedPrevious && bottomUser.getId() != null) {
                if (bottomUser.getId().equals(comparisonsState.getPreviousTopComparisonId())) {
                    //TOP
                    showTopComparison(bottomUser);
                    showBottomComparison(topUser);
                    showedPrevious = true;
                } else if (bottomUser.getId().equals(comparisonsState.getPreviousBottomComparisonId())) {
                    //BOTTOM
                    showBottomComparison(bottomUser);
                    showTopComparison(topUser);
                    showedPrevious = true;
                }
            }

            // fresh cards
            if (!showedPrevious) {
                showTopComparison(topUser);
                showBottomComparison(bottomUser);
            }
        }
    }

    /**
     * A selected card with no comparison id falls back to a full fetch. Otherwise selectMatch
     * sends that id and the response supplies the next pair.
     */
    private void loadComparisonFor(final CardPosition position) {
        Integer comparisonId = getComparisonId(position);
        if (comparisonId == null) {
            fetchComparisonsFromServer();
            return;
        }

        ComparisonActions.selectMatch(this, comparisonId, new ResponseCallback<ComparisonResponse>() {
            @Override
            public void onSuccess(ComparisonResponse response) {
                showComparisonUsers(response.getComparisonUsers());
                // Signals data as loaded, as the full fetch does. The card entrance animation waits
                // on it.
                dataLoaded.onNext(true);
            }

            @Override
            public void onError(NetworkError error) {
                CommonUtils.handleNetworkError(ComparisonActivity.this, error);
                // On failure the screen goes empty and both cards are cleared, and setEmptyState
                // also re-enables navigation.
                setEmptyState(true);
                clearCards();
            }
        });

        // Recorded as soon as the request is issued, as a positive result, whether or not the
        // server call later succeeds.
        ComparisonAnalytics.trackComparisonResult(this, comparisonId, true);
    }

    /**
     * Marks the next pair as loaded on both success and error. If it were skipped on error, the
     * drag state would never reset, and touches would stay routed to the overlay.
     */
    private void fetchNextComparison(final CardPosition position, final ViewGroup dismissedView) {
        // The id comes from the slot of the card that was dragged away, and the server is told
        // that card was rejected.
        final Integer comparisonId = getComparisonId(position);
        ComparisonActions.rejectMatch(this, comparisonId, new ResponseCallback<ComparisonResponse>() {
            @Override
            public void onSuccess(ComparisonResponse response) {
                onNextPairLoaded(dismissedView);
                showComparisonUsers(response.getComparisonUsers());
            }

            @Override
            public void onError(NetworkError error) {
                CommonUtils.handleNetworkError(ComparisonActivity.this, error);
                onNextPairLoaded(dismissedView);
            }
        });

        // Recorded as a negative result right after the request is issued.
        ComparisonAnalytics.trackComparisonResult(this, comparisonId, false);
    }

    private Integer getComparisonId(CardPosition position) {
        // Only TOP maps to the top id; BOTTOM, and any other value including null, maps to the
        // bottom id.
        return position == CardPosition.TOP ? comparisonsState.getTopComparisonId() : comparisonsState.getBottomComparisonId();
    }

    /**
     * The cards become INVISIBLE rather than GONE, so they keep their layout space while hidden.
     */
    private void setEmptyState(boolean empty) {
        if (emptyLayout != null)
            emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);

        if (topCardView != null && bottomCardView != null) {
            topCardView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            bottomCardView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        }

        if (actionToolbar != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) actionToolbar.getLayoutParams();
            // The toolbar's vertical bias is set to 0.0 when the screen is empty and 0.5
            // otherwise.
            params.verticalBias = empty ? 0.0f : 0.5f;
        }

        // An idle event with a timestamp is tracked every time the empty state is applied,
        // including after network errors.
        if (empty) Analytics.track(this, AnalyticsConstants.EventCategory.COMPARISONS, Analytics.createEntry(AnalyticsConstants.EventField.TYPE, AnalyticsConstants.EventValue.IDLE.getValue()), Analytics.createTimestampEntry());
        // This is the single place navigation is re-enabled after onCardSelected disables it.
        navigationEnabled = true;
    }

    private void onExitAnimationEnd(ViewGroup dismissedView) {
        exitAnimationDone = true;
        tryFinishAnimation(dismissedView);
    }

    private void onNextPairLoaded(ViewGroup dismissedView) {
        nextPairLoaded = true;
        tryFinishAnimation(dismissedView);
    }

    private void dismissCard(final CardPosition position) {
        // The position passed in is the selected card, so the negative overlay goes on the
        // opposite card.
        ComparisonCardView view = position == CardPosition.TOP ? bottomCardView : topCardView;
        view.showResultOverlay(CardResult.NEGATIVE);
    }

    /**
     * Whichever of the exit delay and the server response arrives second performs the reset.
     * Synchronized because the two calls come from different callbacks.
     */
    private synchronized void tryFinishAnimation(ViewGroup dismissedView) {
        if (exitAnimationDone && nextPairLoaded)
            resetDragState(dismissedView);
    }

    private void resetDragState(ViewGroup dismissedView) {
        isDragging = false;
        touchCount = 0;
        // Hides the overlay and shows again the card that onCardCaptured made invisible.
        draggingOverlayView.setVisibility(View.GONE);
        dismissedView.setVisibility(View.VISIBLE);
    }

    /**
     * Needs the bound views, so onCreate calls it after bindViews. It wires each card's position,
     * listeners and readiness subjects, then subscribes to the combined readiness.
     */
    private void setupCards() {
        setCardPositions();
        setPageChangeListeners();
        setUserSelectedListeners();
        setCardDraggingListeners();
        bindCardsToStreams();
        subscribeToReadiness();
    }

    private void setCardPositions() {
        topCardView.setCardPosition(CardPosition.TOP);
        bottomCardView.setCardPosition(CardPosition.BOTTOM);
    }

    private void setPageChangeListeners() {
        // Only pages after the first (page > 0) are tracked, against the last id shown in that
        // slot.
        topCardView.setOnPageChangeListener(page -> {
            if (page > 0 && comparisonsState.getPreviousTopComparisonId() != null)
                ComparisonAnalytics.trackPhotoComparison(this, page, comparisonsState.getPreviousTopComparisonId());
        });

        bottomCardView.setOnPageChangeListener(page -> {
            if (page > 0 && comparisonsState.getPreviousBottomComparisonId() != null)
                ComparisonAnalytics.trackPhotoComparison(this, page, comparisonsState.getPreviousBottomComparisonId());
        });
    }

    private void setUserSelectedListeners() {
        topCardView.setUserSelectedListener(this);
        bottomCardView.setUserSelectedListener(this);
    }

    private void setCardDraggingListeners() {
        topCardView.setCardDraggingListener(this);
        bottomCardView.setCardDraggingListener(this);
    }

    private void bindCardsToStreams() {
        // The top card receives the bottom-ready and top-ready subjects. The bottom card receives
        // the overlay-ready and top-ready subjects.
        topCardView.setCallbacks(bottomCardReady, topCardReady);
        bottomCardView.setCallbacks(overlayReady, topCardReady);
    }

    private void subscribeToReadiness() {
        // animate the cards once data and all card views report ready
        readinessSubscription = Observable.combineLatest(dataLoaded, topCardReady, bottomCardReady, overlayReady, (loaded, top, bottom, overlay) -> loaded && top && bottom && overlay)
                .delay(75L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ready -> { if (ready) playCardAnimations(); });
    }

    private void playCardAnimations() {
        topCardView.animateCard();
        bottomCardView.animateCard();
    }

    private void resetAnimationFlags() {
        exitAnimationDone = false;
        nextPairLoaded = false;
    }

    /**
     * Used before each full fetch and after a failed selection, so stale users are not shown while
     * the next request is pending.
     */
    private void clearCards() {
        topCardView.resetCard();
        bottomCardView.resetCard();
    }

    private void setDraggingOverlayListener() {
        draggingOverlayView.setFinishedListener(this);
    }

    /**
     * Passing false does nothing. When the tutorial reports it is done, it fades out over 500 ms,
     * its video stops, and the persisted flag is set to false so onCreate won't show it again.
     */
    private void showTutorial(boolean show) {
        if (show) {
            tutorialView.setVisibility(View.VISIBLE);
            tutorialView.start(() -> YoYo.with(Techniques.FadeOut).duration(500L).onEnd(animator -> {
                tutorialView.stopVideo();
                tutorialView.setVisibility(View.GONE);
                LocalStorage.open(ComparisonActivity.this).putFlag(FlagKey.SHOW_TUTORIAL, false);
            }).playOn(tutorialView));
        }
    }

    private void fetchComparisonsFromServer() {
        // Cards are cleared and a progress dialog shown before the request is sent. Both callbacks
        // dismiss the dialog, and only success signals dataLoaded.
        showProgressResDialog(R.string.dialog_loading);
        clearCards();
        ComparisonActions.fetchComparisons(this, new ResponseCallback<ComparisonResponse>() {
            @Override
            public void onSuccess(ComparisonResponse response) {
                showComparisonUsers(response.getComparisonUsers());
                dataLoaded.onNext(true);
                dismissDialog();
            }

            @Override
            public void onError(NetworkError error) {
                dismissDialog();
                CommonUtils.handleNetworkError(ComparisonActivity.this, error);
                setEmptyState(true);
            }
        });
    }

    private void showEliminationDialog() {
        // Called after every completed drag and does nothing once the flag is false. Both buttons
        // persist the flag as false, and the second also starts the tutorial.
        if (showEliminationDialog)
            MessageDialogs.showResponseDialog(this, R.string.dialog_comparison_elimination, R.string.general_ok, R.string.settings_tutorial,
                    (dialog, which) -> {
                        LocalStorage.open(ComparisonActivity.this).putFlag(FlagKey.SHOW_ELIMINATION_DIALOG, false);
                        showEliminationDialog = false;
                        dialog.dismiss();
                    }, (dialog, which) -> {
                        LocalStorage.open(ComparisonActivity.this).putFlag(FlagKey.SHOW_ELIMINATION_DIALOG, false);
                        showEliminationDialog = false;
                        showTutorial(true);
                        dialog.dismiss();
                    });
    }

    private void showDoubleTapDialog() {
        // Same pattern as the elimination dialog, but shown after each card selection.
        if (showDoubleTapDialog)
            MessageDialogs.showResponseDialog(this, R.string.dialog_comparison_double_tap, R.string.general_ok, R.string.settings_tutorial, (dialog, which) -> {
                LocalStorage.open(ComparisonActivity.this).putFlag(FlagKey.SHOW_DOUBLE_TAP_DIALOG, false);
                showDoubleTapDialog = false;
                dialog.dismiss();
            }, (dialog, which) -> { LocalStorage.open(ComparisonActivity.this).putFlag(FlagKey.SHOW_DOUBLE_TAP_DIALOG, false);
                showDoubleTapDialog = false;
                showTutorial(true);
                dialog.dismiss();
            });
    }

    private void setupActionToolbar() {
        // The first button opens settings and the second opens matches; both go through
        // openActivity's navigation check.
        actionToolbar.setButtonClickListeners((view) -> openActivity(SettingsActivity.class), (view) -> openActivity(MatchesActivity.class));
    }

    private void loadCurrentUser() {
        UserRepository.fetchUser(this, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User response) {
                // The fetched user is cached and kept. Coordinates are uploaded only if the
                // location has already arrived; otherwise onLocationAvailable does it, so
                // whichever of the two arrives second triggers the upload.
                AppCache.saveUser(ComparisonActivity.this, response);
                user = response;
                if (userLocation != null) {
                    user.setLng(String.valueOf(userLocation.getLongitude()));
                    user.setLat(String.valueOf(userLocation.getLatitude()));
                    sendUserDetails();
                }
            }

            @Override
            public void onError(NetworkError error) {
                CommonUtils.handleNetworkError(ComparisonActivity.this, error);
            }
        });
    }

    ///////////
    // Delegates
    ///////////

    @Override
    protected void onLocationAvailable(UserLocation userLocation) {
        // Latitude and longitude are stored on the user as strings before the upload.
        this.userLocation = userLocation;
        if (this.user != null) {
            user.setLng(String.valueOf(userLocation.getLongitude()));
            user.setLat(String.valueOf(userLocation.getLatitude()));
            sendUserDetails();
        }
    }

    ///////////
    // Listeners
    ///////////

    @Override
    public void onCardSelected(CardPosition position) {
        // Navigation stays disabled until the response leads to setEmptyState, which happens on
        // success, on error and on the null-id fallback.
        navigationEnabled = false;
        dismissCard(position);
        loadComparisonFor(position);
        showDoubleTapDialog();
    }

    @Override
    public void onCardCaptured(CardPosition position, Bitmap image) {
        // Hides the real card and shows its bitmap in the overlay; from here on, touches are
        // rerouted by dispatchTouchEvent.
        isDragging = true;
        ComparisonCardView cardView = position == CardPosition.TOP ? topCardView : bottomCardView;
        cardView.setVisibility(View.INVISIBLE);
        draggingOverlayView.setVisibility(View.VISIBLE);
        draggingOverlayView.showCard(position, image);
    }

    @Override
    public void onCardFinished(CardPosition position, boolean completed) {
        ComparisonCardView cardView = position == CardPosition.TOP ? topCardView : bottomCardView;
        // On a completed drag, the next pair is requested and the exit animation is marked done
        // after 400 ms. The drag resets at the later of the two: a response at 150 ms waits until
        // 400 ms, while one at 900 ms resets at 900 ms. A cancelled drag resets after 200 ms with
        // no request.
        if (completed) {
            resetAnimationFlags();
            fetchNextComparison(position, cardView);
            cardView.postDelayed(() -> onExitAnimationEnd(cardView), 400L);
            showEliminationDialog();
        } else {
            cardView.postDelayed(() -> resetDragState(cardView), 200L);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isDragging) {
            // The counter rises before the check, so events 1 to 4 are rewritten to ACTION_DOWN
            // unless they are UP or CANCEL, and later events pass through unchanged. Returning
            // true without calling super keeps the cards from seeing any touch during the drag.
            touchCount++;
            // the first few events are forwarded as a fresh press to the overlay
            if (touchCount < 5 && ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL)
                ev.setAction(MotionEvent.ACTION_DOWN);
            draggingOverlayView.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    ///////////
    // Lifecycle
    ///////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison);

        // Views must be bound before the toolbar, dialog flags and cards are set up.
        // comparisonsState must exist before anything can show users.
        bindViews();
        setupActionToolbar();
        // Each flag defaults to true, so a fresh install shows the tutorial and both dialogs.
        showTutorial(LocalStorage.open(this).getFlag(FlagKey.SHOW_TUTORIAL, true));
        showEliminationDialog = LocalStorage.open(this).getFlag(FlagKey.SHOW_ELIMINATION_DIALOG, true);
        showDoubleTapDialog = LocalStorage.open(this).getFlag(FlagKey.SHOW_DOUBLE_TAP_DIALOG, true);

        comparisonsState = new ComparisonsState();
        this.userLocation = getSavedLocation();
        setupCards();
        setDraggingOverlayListener();
        loadCurrentUser();

        checkValidity(null);
        ((PearApp) getApplication()).getLayerManager().connect();
        handlePushNotificationIntent();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending delayed readiness emission from animating cards after the
        // screen is destroyed.
        super.onDestroy();
        if (readinessSubscription != null)
            readinessSubscription.dispose();
    }

    @OnClick(R.id.comparisons_empty_settings_button)
    protected void onEmptyLayoutButtonClicked() {
        openActivity(SettingsActivity.class);
    }

    @Override
    protected void onPause() {
        // For example, a resume at 10,000 ms and a pause at 25,000 ms records 15,000 ms.
        ComparisonAnalytics.trackUsage(this, System.currentTimeMillis() - lastResumeTime);
        super.onPause();
        if (tutorialView != null)
            tutorialView.pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();

        // A fresh fetch on every resume, so returning from settings or matches reloads the pair.
        fetchComparisonsFromServer();
        if (tutorialView != null)
            tutorialView.resumeVideo();

        Tracker tracker = PearApp.getTracker();
        tracker.setScreenName("Comparison");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The FCM token is uploaded only when the helper reports it as stale.
        registerForPushNotifications();
    }

}
