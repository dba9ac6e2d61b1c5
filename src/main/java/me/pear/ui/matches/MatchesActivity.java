/*
 * Lists the user's matches in two pages, stable and expiring, fetched from the network and then
 * cached. onCreate binds the views, sets up the pager, reads the intent extras and opens a web
 * socket with the stored authorization token. onResume registers for EventBus events and loads
 * matches, and each match, conversation, message or unmatch event reloads them while the activity
 * is resumed. loadMatches sorts both lists, saves them to AppCache, hands them to the adapter and
 * selects the page holding a notified user.
 */
package me.pear.ui.matches;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Collections;
import java.util.List;

import me.pear.R;
import me.pear.data.LocalStorage;
import me.pear.data.AppCache;
import me.pear.data.keys.FlagKey;
import me.pear.data.keys.TokenKey;
import me.pear.events.MatchChangedEvent;
import me.pear.events.NewConversationEvent;
import me.pear.events.NewMessageEvent;
import me.pear.events.UserUnmatchEvent;
import me.pear.network.actions.MatchesFetcher;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.matches.Match;
import me.pear.network.models.matches.Matches;
import me.pear.network.models.matches.MatchesResponse;
import me.pear.network.status.NetworkError;
import me.pear.network.websocket.WebSocketManager;
import me.pear.ui.chat.BaseChatActivity;
import me.pear.ui.common.views.ActionToolbar;
import me.pear.ui.comparisons.ComparisonActivity;
import me.pear.ui.matches.adapters.MatchPagerAdapter;
import me.pear.ui.matches.comparators.MatchComparator;
import me.pear.ui.profile.MyProfileActivity;
import me.pear.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatchesActivity extends BaseChatActivity {

    /**
     * Keys for intent extras. STARTED_FROM_MATCHES_KEY is put on the profile intent, while the
     * others are read from this activity's own intent.
     */
    private static final String STARTED_FROM_PROFILE_KEY = "me.pear.StartedFromProfile";
    private static final String STARTED_FROM_COMPARISON_KEY = "me.pear.StartedFromComparison";
    private static final String STARTED_FROM_MATCHES_KEY = "me.pear.StartedFromMatches";
    private static final String NOTIFICATION_USER_ID_KEY = "me.pear.NotificationUserId";
    @BindView(R.id.matches_action_toolbar)
    ActionToolbar actionToolbar;
    @BindView(R.id.matches_empty_layout)
    LinearLayout emptyLayout;
    @BindView(R.id.matches_loading_layout)
    LinearLayout loadingLayout;
    @BindView(R.id.matches_tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.matches_viewpager)
    ViewPager viewPager;
    private WebSocketManager webSocketManager;
    private String notificationUserId;
    private MatchPagerAdapter pagerAdapter;
    /**
     * Set while a fetch is running, so calls made meanwhile are dropped rather than starting a
     * parallel request.
     */
    private boolean requestInProgress;
    private boolean startedFromProfile;
    private boolean startedFromComparison;
    /**
     * True until the first fetch finishes, so the first resume loads without the progress dialog
     * and later resumes show it.
     */
    private boolean firstLoad = true;
    /**
     * A response that leaves a list null keeps the previous value here, which is still null on the
     * first load.
     */
    private List<Match> stableMatches;
    private List<Match> expiringMatches;

    public MatchesActivity() {
        super(R.layout.activity_matches);
    }

    /**
     * The result arrives asynchronously in the callback. For example, a response with an empty
     * stable list and a null expiring list shows the empty layout, dismisses the dialog and clears
     * the flags.
     */
    private void loadMatches(boolean showLoadingDialog) {
        if (requestInProgress) {
            return;
        }

        if (showLoadingDialog) {
            showProgressResDialog(R.string.dialog_loading);
        }

        requestInProgress = true;
        MatchesFetcher.fetchMatches(this, new ResponseCallback<MatchesResponse>() {
            @Override
            public void onError(NetworkError error) {
                requestInProgress = false;
                CommonUtils.handleNetworkError(MatchesActivity.this, error);
                dismissDialog();
                // On failure the empty layout replaces the tabs, even if matches were shown
                // before.
                setEmptyState(true);
                firstLoad = false;
            }

            @Override
            public void onSuccess(MatchesResponse response) {
                if (!isReady()) {
                    return;
                }

                Matches matches = response.getMatches();

                // The tabs stay visible unless both lists are null or empty. For example, zero
                // stable and three expiring matches still shows the pager.
                if (CommonUtils.isNullOrEmpty(matches.getStable()) && CommonUtils.isNullOrEmpty(matches.getExpiring())) {
                    setEmptyState(true);
                } else {

                    if (matches.getStable() != null) {
                        stableMatches = matches.getStable();
                        // The list is sorted in place, so the response's own list takes
                        // MatchComparator's order.
                        Collections.sort(stableMatches, new MatchComparator());
                    }

                    if (matches.getExpiring() != null) {
                        expiringMatches = matches.getExpiring();
                        Collections.sort(expiringMatches, new MatchComparator());
                    }

                    // Refresh cache
                    AppCache.saveMatches(MatchesActivity.this, stableMatches, expiringMatches);

                    setEmptyState(false);

                    pagerAdapter.setMatches(stableMatches, expiringMatches);

                    // This runs after the adapter has the new lists, so the selected page exists.
                    selectNotifiedTab();
                }

                dismissDialog();
                requestInProgress = false;
                firstLoad = false;
            }
        });
    }

    /**
     * Ids are compared as strings because the notification id comes from an intent as a String.
     * For example, a user id of 42 matches "42". Entries without a user or id are skipped, and a
     * null or empty list gives false.
     */
    private boolean containsUser(String userId, List<Match> matches) {
        if (!CommonUtils.isNullOrEmpty(matches)) {
            for (Match match : matches) {
                if (match.getUser() != null && match.getUser().getId() != null) {
                    if (String.valueOf(match.getUser().getId()).equals(userId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void setEmptyState(boolean emptyState) {
        // Nothing changes if any view or the adapter is missing. Every call fades out the loading
        // layout, which is visible only until the first result.
        if (isReady()) {
            hideLoadingLayout();
            tabLayout.setVisibility(emptyState ? View.GONE : View.VISIBLE);
            viewPager.setVisibility(emptyState ? View.GONE : View.VISIBLE);
            emptyLayout.setVisibility(emptyState ? View.VISIBLE : View.GONE);
        }
    }

    private void setupToolbar() {
        // The first listener starts comparing, and the second opens the profile.
        actionToolbar.setButtonClickListeners(view -> MatchesActivity.this.onStartComparing(), view -> navigateToProfile());
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        // This runs from onCreate and from onNewIntent, so a newer intent replaces the
        // notification id. Missing extras give false and null.
        if (intent != null) {
            startedFromProfile = intent.getBooleanExtra(STARTED_FROM_PROFILE_KEY, false);
            startedFromComparison = intent.getBooleanExtra(STARTED_FROM_COMPARISON_KEY, false);
            notificationUserId = intent.getStringExtra(NOTIFICATION_USER_ID_KEY);
        }
    }

    private void navigateToProfile() {
        // When opened from the profile, this finishes instead of opening a second profile screen.
        if (startedFromProfile) {
            finish();
        } else {
            Intent intent = new Intent(this, MyProfileActivity.class);
            intent.putExtra(STARTED_FROM_MATCHES_KEY, true);
            startActivity(intent);
        }
    }

    private void hideLoadingLayout() {
        // The fade starts only while the layout is visible. After 200 ms the listener sets it to
        // GONE, so later calls skip it.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.animate()
                    .alpha(0.0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void selectNotifiedTab() {
        // A user in the stable list selects page 0, otherwise a user in the expiring list selects
        // page 1. If the user is in neither, the page stays as it was.
        if (notificationUserId != null) {
            if (containsUser(notificationUserId, stableMatches)) {
                viewPager.setCurrentItem(0);
            } else if (containsUser(notificationUserId, expiringMatches)) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    private boolean isReady() {
        // This is true only once the views are bound and onCreate has created the adapter.
        return viewPager != null && pagerAdapter != null && loadingLayout != null && emptyLayout != null && tabLayout != null;
    }

    public void connectWebSocket() {
        webSocketManager = new WebSocketManager();
        // An empty string is passed when no authorization token is stored.
        webSocketManager.openWebSocket(LocalStorage.open(this).getToken(TokenKey.AUTHORIZATION_TOKEN, ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindViews();

        setupToolbar();

        // The adapter must exist before onResume, because isReady requires it before any load
        // runs.
        pagerAdapter = new MatchPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        readIntentExtras();

        connectWebSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This closes the socket that connectWebSocket opened in onCreate.
        if (webSocketManager != null) {
            webSocketManager.closeWebSocket();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMatchChangedEvent(MatchChangedEvent event) {
        if (event != null) {
            // Reloads run without the progress dialog so that background events don't interrupt
            // the user.
            loadMatches(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewConversationEvent(NewConversationEvent event) {
        if (event != null) {
            loadMatches(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first so that readIntentExtras, which calls getIntent, reads
        // it. The next load, such as the one in onResume, then uses the new notification id.
        setIntent(intent);
        readIntentExtras();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageEvent(NewMessageEvent event) {
        if (event != null) {
            loadMatches(false);
        }
    }

    @OnPageChange(R.id.matches_viewpager)
    protected void onPageSelected(int position) {
        // Page 1 shows the expiring matches. The explanation dialog reappears on every visit until
        // "got it" stores the flag as false, and the flag defaults to true. Because the dialog
        // can't be cancelled, only that button closes it.
        if (position == 1 && LocalStorage.open(this).getFlag(FlagKey.SHOW_EXPIRING_MATCHES_DIALOG, true)) {
            new MaterialDialog.Builder(this)
                    .content(R.string.matches_expiring_message)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .positiveText(R.string.general_got_it)
                    .onPositive((dialog, which) -> LocalStorage.open(MatchesActivity.this).putFlag(FlagKey.SHOW_EXPIRING_MATCHES_DIALOG, false))
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with register in onResume, so events are handled only while resumed. Anything
        // missed is covered by the reload on resume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        if (isReady()) {
            // The first resume passes false, since firstLoad is still true, and later resumes show
            // the dialog.
            loadMatches(!firstLoad);
        }
    }

    @OnClick(R.id.matches_start_comparing_button)
    protected void onStartComparing() {
        // Opened from the comparison screen, this finishes instead of starting another one.
        if (startedFromComparison) {
            finish();
        } else {
            Intent intent = new Intent(MatchesActivity.this, ComparisonActivity.class);
            // These flags make the comparison screen the root of a fresh task, clearing this
            // activity and everything else in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnmatchEvent(UserUnmatchEvent event) {
        if (event != null) {
            loadMatches(false);
        }
    }
}
