/*
 * Shows one chat with a match and sends messages in it. onCreate loads the signed-in user's first
 * name, reads the Match from the launching intent and builds the views and adapter. It then either
 * loads an existing conversation through the LayerClient or, when the match has no conversation
 * id, shows the new-user intro; in that case the first send creates the conversation on the server
 * before opening it. The fields conversationId, conversation and isMatchOnly are shared by these
 * paths and by the send, typing and read-status handlers. Unmatch and report arrive through
 * ReportListener, and an unmatch event or the profile screen's result closes the chat.
 */
package me.pear.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.messaging.PushNotificationPayload;
import com.calroto.sdk.query.Queryable;

import java.util.concurrent.TimeUnit;

import me.pear.PearApp;
import me.pear.R;
import me.pear.analytics.Analytics;
import me.pear.analytics.AnalyticsConstants;
import me.pear.data.AppCache;
import me.pear.events.UserUnmatchEvent;
import me.pear.fcm.helpers.NotificationHelper;
import me.pear.network.actions.ConversationActions;
import me.pear.network.actions.UserActions;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.callbacks.SimpleErrorCallback;
import me.pear.network.models.matches.Match;
import me.pear.network.models.user.User;
import me.pear.network.status.NetworkError;
import me.pear.ui.chat.adapter.MessagesAdapter;
import me.pear.ui.chat.listener.ConversationCallback;
import me.pear.ui.chat.util.ContentTypes;
import me.pear.ui.common.views.CircleProfileView;
import me.pear.ui.dialogs.MessageDialogs;
import me.pear.ui.policy.UserUtils;
import me.pear.ui.policy.ViewUtils;
import me.pear.ui.profile.MyProfileActivity;
import me.pear.ui.dialogs.DialogUtils;
import me.pear.ui.report.listener.ReportListener;
import me.pear.ui.report.model.ReportReason;
import me.pear.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

public class MessagesListActivity extends BaseChatActivity implements ReportListener {
    @BindView(R.id.chat_new_user_layout)
            /* package */ LinearLayout newUserLayout;
    @BindView(R.id.chat_new_user_message)
            /* package */ TextView newUserMessage;
    @BindView(R.id.chat_new_user_title)
            /* package */ TextView newUserTitle;
    @BindView(R.id.chat_new_user_image)
            /* package */ CircleProfileView newUserImage;
    @BindView(R.id.chat_recycler_view)
            /* package */ RecyclerView recyclerView;
    @BindView(R.id.chat_message_edit_text)
            /* package */ EditText inputEditText;
    @BindView(R.id.toolbar_chat_title)
            /* package */ TextView toolbarNameText;
    @BindView(R.id.toolbar_chat_profile_image)
            /* package */ CircleProfileView toolbarProfileImage;
    @BindView(R.id.chat_typing_indicator_text)
            /* package */ TextView typingIndicatorText;
    @BindView(R.id.chat_send_button)
            /* package */ Button sendButton;

    private Uri conversationUri;
    private String userName;
    /**
     * Null until the client delivers the conversation; onMessageInputChanged and the read-status
     * error handler check for that.
     */
    private Conversation conversation;
    private MessagesAdapter adapter;
    /**
     * First word of the signed-in user's name, used in the push notification title of each sent
     * message.
     */
    private String currentUserName;
    private String conversationId;
    /**
     * Read status of the last message as the match payload reported it; when false,
     * initConversation marks it read on the server.
     */
    private boolean lastMessageRead;
    private Match match;

    /**
     * Millisecond timestamps of the last onResume and onPause; their difference is tracked as
     * usage time.
     */
    private long resumeTime;
    private long pauseTime;

    private LinearLayoutManager layoutManager;

    // True while there is only a match and no Layer conversation yet
    private boolean isMatchOnly = false;

    public MessagesListActivity() {
        super(R.layout.activity_messages_list);
    }

    /**
     * Receives the adapter's end-reached signal. It keeps the list pinned to the bottom when the
     * user is already near it, and tells the server the conversation is read.
     */
    private class AdapterCallbacks implements MessagesAdapter.MessagesAdapterListener {
        @Override
        public void onEndReached() {
            scrollToBottom();
            markConversationRead();
        }

        private void scrollToBottom() {
            // Example: with 20 items lastPosition is 19, so the list jumps to the end only if item
            // 14 or later is visible, and a user scrolled further up stays put. With one item or
            // none, nothing scrolls.
            int lastPosition = adapter.getItemCount() - 1;
            if (lastPosition <= 0) {
                return;
            }
            if (layoutManager.findLastVisibleItemPosition() >= lastPosition - 5) {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(lastPosition);
                }
            }
        }

        private void markConversationRead() {
            // An empty message with the read flag true only updates the read status on the server.
            updateConversation(conversationId, "", true);
        }
    }

    @Override
    public void report(DialogUtils.ReportAction action, ReportReason reason) {
        switch (action) {
            case UNMATCH:
                unmatchUser(String.valueOf(match.getUser().getId()), reason.getId());
                break;
            case REPORT:
                reportUser(String.valueOf(match.getUser().getId()), reason.getId());
                break;
        }
    }

    /**
     * Used for the first message to a match with no conversation yet. The server creates the
     * conversation from the user id and text and returns its id, then openConversation takes over.
     * On failure the progress dialog closes and an error dialog finishes the activity, preceded by
     * a no-internet snackbar when that is the cause.
     */
    private void sendMessageToMatch(Integer userId, String message) {
        showProgressResDialog(R.string.sending_message);
        ConversationActions.createConversation(this, userId, message, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                ((PearApp) getApplication()).setActiveConversationId(response);
                openConversation(response, message);
            }

            @Override
            public void onError(NetworkError error) {
                dismissDialog();
                switch (error) {
                    case NO_INTERNET:
                        ViewUtils.showNoInternetSnackbar(MessagesListActivity.this);
                        break;
                }
                showConversationError();
            }
        });
    }

    /**
     * Switches from match-only to a real conversation and waits for the client to deliver it. Once
     * it arrives, the message is sent with updateServer false, so no server update is posted for
     * it; then the adapter loads the conversation, the dialog closes and the intro layout hides.
     * The hello-message analytics event is tracked right away, before the wait ends.
     */
    private void openConversation(String conversationId, String message) {
        this.conversationId = conversationId;
        isMatchOnly = false;
        conversationUri = Uri.parse("layer:///conversations/" + conversationId);
        waitForConversation(queryable -> {
            conversation = (Conversation) queryable;
            sendMessage(message, false);
            updateAdapterConversation();
            dismissDialog();
            setNewUserMode(false);
        });

        Analytics.track(this, AnalyticsConstants.EventCategory.CHAT,
                Analytics.createEntry(AnalyticsConstants.EventField.TYPE,
                        AnalyticsConstants.EventType.HELLO_MESSAGE.getValue()),
                Analytics.createEntry(AnalyticsConstants.EventField.DATE_CHAT_TRANSACTION,
                        String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Posts a message text and read flag for the conversation to the server. A successful response
     * is ignored; an error only closes the dialog and, for NO_INTERNET, shows a snackbar.
     */
    private void updateConversation(String conversationId, String message, boolean readStatus) {
        ConversationActions.updateConversation(this, conversationId, message, readStatus, new ResponseCallback<me.pear.network.models.matches.Conversation>() {
            @Override
            public void onSuccess(me.pear.network.models.matches.Conversation response) {
            }
            @Override
            public void onError(NetworkError error) {
                // While the conversation still loads, its loading dialog stays up.
                if (conversation != null) dismissDialog();
                // NO_INTERNET runs on into the GENERAL_ERROR case after showing the snackbar;
                // every branch just returns.
                switch (error) {
                    case NO_INTERNET:
                        ViewUtils.showNoInternetSnackbar(MessagesListActivity.this);
                    case GENERAL_ERROR:
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Sends body through the loaded conversation, so conversation must be non-null here, with a
     * push payload titled with the current user's name. When updateServer is true, the body is
     * also posted to the server as unread. Clearing the input fires onMessageInputChanged, which
     * disables the send button and sends a finished typing indicator.
     */
    private void sendMessage(String body, boolean updateServer) {
        String notificationTitle = getNotificationTitle(currentUserName);
        PushNotificationPayload payload = new PushNotificationPayload.Builder()
                .title(notificationTitle)
                .text(body)
                .build();
        MessageOptions options = new MessageOptions().defaultPushNotificationPayload(payload);
        MessagePart part = getLayerClient().newMessagePart(body);
        conversation.send(getLayerClient().newMessage(options, part));

        if (updateServer) updateConversation(conversationId, body, false);
        inputEditText.setText(null);
        Analytics.track(this, AnalyticsConstants.EventCategory.CHAT,
                Analytics.createEntry(AnalyticsConstants.EventField.TYPE,
                        AnalyticsConstants.EventType.WRITE.getValue()),
                Analytics.createEntry(AnalyticsConstants.EventField.DATE_CHAT_TRANSACTION,
                        String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Asks the LayerClient for the content at conversationUri, waiting up to ContentTypes.TIMEOUT.
     * On success the result goes to callback; on failure the dialog closes and an error dialog
     * finishes the activity.
     */
    private void waitForConversation(ConversationCallback callback) {
        getLayerClient().waitForContent(conversationUri, ContentTypes.TIMEOUT, new LayerClient.ContentAvailableCallback() {
            @Override
            public void onContentAvailable(LayerClient layerClient, Queryable q) {
                if (callback != null) {
                    callback.handleQuery(q);
                }
            }

            @Override
            public void onContentFailed(LayerClient layerClient, Uri uri, Exception e) {
                dismissDialog();
                showConversationError();
            }
        });
    }

    /**
     * true shows the intro layout for a match without a conversation, hides the toolbar name, and
     * makes the toolbar image INVISIBLE (keeping its space) with a highlighted border; false
     * reverses all four.
     */
    private void setNewUserMode(boolean enable) {
        if (enable) {
            newUserLayout.setVisibility(View.VISIBLE);
            toolbarNameText.setVisibility(View.GONE);
            toolbarProfileImage.setVisibility(View.INVISIBLE);
            toolbarProfileImage.setBorderHighlighted(true);
        } else {
            newUserLayout.setVisibility(View.GONE);
            toolbarNameText.setVisibility(View.VISIBLE);
            toolbarProfileImage.setVisibility(View.VISIBLE);
            toolbarProfileImage.setBorderHighlighted(false);
        }
    }

    private String getNotificationTitle(String name) {
        // The same format also builds the title that onResume hashes to cancel notifications,
        // there filled with the match's name.
        return String.format(getString(R.string.notification_new_message_from), name);
    }

    /**
     * On success the chat closes. On failure a snackbar shows and the dialog closes, leaving the
     * chat open.
     */
    private void unmatchUser(String id, String reasonId) {
        showProgressResDialog(R.string.dialog_submit_message);
        UserActions.unmatchUser(this, id, reasonId, new SimpleErrorCallback() {
            @Override
            public void onSuccess() {
                dismissDialog();
                finish();
            }

            @Override
            public void onError(NetworkError error) {
                if (error == NetworkError.NO_INTERNET) {
                    ViewUtils.showNoInternetSnackbar(MessagesListActivity.this);
                } else {
                    Snackbar.make(recyclerView, R.string.general_error_request, Snackbar.LENGTH_SHORT).show();
                }
                dismissDialog();
            }
        });
    }

    /**
     * Unlike unmatch, success shows a response dialog, and the chat finishes only when that
     * dialog's button is pressed.
     */
    private void reportUser(String id, String reasonId) {
        showProgressResDialog(R.string.dialog_report_message);
        UserActions.reportUser(this, id, reasonId, new SimpleErrorCallback() {
            @Override
            public void onSuccess() {
                dismissDialog();
                DialogUtils.showResponseDialog(MessagesListActivity.this, (dialog, which) -> finish());
            }

            @Override
            public void onError(NetworkError error) {
                if (error == NetworkError.NO_INTERNET) {
                    ViewUtils.showNoInternetSnackbar(MessagesListActivity.this);
                } else {
                    Snackbar.make(recyclerView, R.string.general_error_request, Snackbar.LENGTH_SHORT).show();
                }
                dismissDialog();
            }
        });
    }

    /**
     * When no user is cached, returns false after showing an error dialog that finishes the
     * activity; onCreate then skips all setup.
     */
    private boolean loadCurrentUser() {
        User user = AppCache.getUser(this);
        if (user != null) {
            currentUserName = UserUtils.firstWord(user.getName());
            return true;
        }
        showConversationError();
        return false;
    }

    /**
     * A missing Match extra finishes the activity. When the match has no conversation or a blank
     * conversation id, conversationId stays unset, which later puts the screen in match-only mode.
     */
    private void readMatchFromIntent() {
        if (getIntent() == null || !getIntent().hasExtra("me.pear.layer.messagelist.Match")) {
            finish();
        } else {
            match = Parcels.unwrap(getIntent().getParcelableExtra("me.pear.layer.messagelist.Match"));
            userName = UserUtils.firstWord(match.getUser().getName());
            if (match.getConversation() == null || TextUtils.isEmpty(match.getConversation().getLayerConversationId()))
                return;
            conversationId = match.getConversation().getLayerConversationId();
            conversationUri = Uri.parse("layer:///conversations/" + match.getConversation().getLayerConversationId());
            lastMessageRead = CommonUtils.isTrue(match.getConversation().getLastMessageRead());
        }
    }

    private void setupViews() {
        toolbarNameText.setText(userName);
        newUserTitle.setText(getString(R.string.chat_new_conversation_title, userName));
        bindProfileViews();
        setupAdapter();
        setupRecyclerView();
    }

    /**
     * The adapter's end-reached callback is AdapterCallbacks.
     */
    private void setupAdapter() {
        adapter = new MessagesAdapter(this, getLayerClient());
        adapter.setLoadMoreListener(new AdapterCallbacks());
    }

    private void setupRecyclerView() {

        // stackFromEnd fills the list from the bottom, so a short chat sits at the lower edge of
        // the list area.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void bindProfileViews() {
        toolbarProfileImage.setData(match);
        newUserImage.setData(match);
        newUserImage.enlargeRemainingText();
    }

    /**
     * Picks the mode from conversationId. When it is set, the existing chat is loaded and, if its
     * last message was unread, marked read using that message's text. When it is blank, the screen
     * is match-only with the intro layout shown.
     */
    private void initConversation() {
        if (!CommonUtils.isBlank(conversationId)) {
            ((PearApp) getApplication()).setActiveConversationId(conversationId);
            isMatchOnly = false;
            setNewUserMode(false);
            loadConversationFromLayer();
            if (!lastMessageRead) {
                updateConversation(conversationId, match.getConversation().getLastMessage(), true);
            }
        } else {
            isMatchOnly = true;
            setNewUserMode(true);
        }
    }

    private void loadConversationFromLayer() {
        // The loading dialog stays up until the conversation arrives or fails;
        // updateConversation's error handler leaves it open while conversation is still null.
        showProgressResDialog(R.string.dialog_loading);
        waitForConversation(queryable -> {
            conversation = (Conversation) queryable;
            updateAdapterConversation();
            dismissDialog();
        });
    }

    /**
     * Either may still be null, for example adapter when onCreate skipped setup.
     */
    private void updateAdapterConversation() {
        if (conversation != null && adapter != null) {
            adapter.loadConversation(conversation);
        }
    }

    /**
     * Pressing OK on this dialog finishes the activity.
     */
    private void showConversationError() {
        MessageDialogs.showErrorDialogWithAction(this, R.string.chat_new_conversation_error,
                (dialog, which) -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1984 is the request code onUserClicked uses for the profile screen; a true WasUnmatched
        // extra closes the chat too.
        if (requestCode == 1984 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("me.pear.WasUnmatched", false)) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout, which bindViews needs in place; the EventBus
        // registration here is undone in onDestroy.
        super.onCreate(savedInstanceState);
        bindViews();
        EventBus.getDefault().register(this);

        // Order matters: the match read from the intent feeds setupViews, and initConversation
        // needs the views and adapter already built.
        if (loadCurrentUser()) {
            readMatchFromIntent();
            setupViews();
            initConversation();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.clearCallback();
        }
        // Clears the active conversation id set by initConversation or after a conversation is
        // created.
        if (getApplication() != null) {
            ((PearApp) getApplication()).setActiveConversationId(null);
        }
        super.onDestroy();
    }

    @OnClick
    protected void onMenuButtonClicked(View view) {
        // The back and more buttons share this handler; more opens the report-or-unmatch dialog
        // with this activity as the ReportListener.
        switch (view.getId()) {
            case R.id.toolbar_chat_back_button:
                finish();
                break;
            case R.id.toolbar_chat_more_button:
                DialogUtils.showReportOrUnmatch(this, this);
                break;
        }
    }

    @OnTextChanged
    protected void onMessageInputChanged(Editable editable) {
        // Without a live conversation, only the send button state follows the text; with one, each
        // change also sends a started or finished typing indicator.
        if (conversation == null || conversation.isDeleted()) {
            if (!CommonUtils.isBlank(editable.toString())) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
            return;
        }
        if (!CommonUtils.isBlank(editable.toString())) {
            sendButton.setEnabled(true);
            conversation.send(LayerTypingIndicatorListener.TypingIndicator.STARTED);
        } else {
            sendButton.setEnabled(false);
            conversation.send(LayerTypingIndicatorListener.TypingIndicator.FINISHED);
        }
    }

    @Override
    protected void onPause() {
        // Example: resumed at 10,000 ms and paused at 75,500 ms gives 65,500 ms, tracked as 65
        // seconds because toSeconds truncates.
        pauseTime = System.currentTimeMillis();

        Analytics.track(this, AnalyticsConstants.EventCategory.CHAT,
                Analytics.createEntry(AnalyticsConstants.EventField.TYPE,
                        AnalyticsConstants.EventType.USAGE.getValue()),
                Analytics.createEntry(AnalyticsConstants.EventField.USAGE_DURATION,
                        String.valueOf(TimeUnit.MILLISECONDS.toSeconds(pauseTime - resumeTime))));

        super.onPause();
        if (adapter != null) {
            // Auto-loading pauses while the screen is hidden and restarts in onResume.
            adapter.disableAutoLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        if (adapter != null) {
            adapter.enableAutoLoad();
        }
        if (userName != null) {
            // Cancels the notification whose id is the hash of the title this chat's messages carry.
            NotificationHelper.cancelNotification(this, NotificationHelper.stringHash(getNotificationTitle(userName)));
        }
    }

    @OnClick
    protected void onSendClicked() {
        // Text is trimmed before sending. A conversationId set after creation overrides a stale
        // isMatchOnly flag, so only a match with no conversation id goes through
        // sendMessageToMatch.
        String text = inputEditText.getText().toString().trim();
        if (!CommonUtils.isBlank(conversationId)) {
            isMatchOnly = false;
        }
        if (isMatchOnly) {
            sendMessageToMatch(match.getUser().getId(), text);
        } else {
            sendMessage(text, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnmatchEvent(UserUnmatchEvent event) {
        // Closes only when both the event's id and its full name equal the matched user's; the
        // handler runs on the main thread.
        if (event != null && event.getId().equals(String.valueOf(match.getUser().getId())) &&
                event.getName().equals(match.getUser().getName())) {
            finish();
        }
    }

    @OnClick
    protected void onUserClicked() {
        // Opens the match's profile flagged as started from chat; onActivityResult reads the
        // result under request code 1984.
        Intent profileIntent = new Intent(getApplicationContext(), MyProfileActivity.class);
        Bundle args = MyProfileActivity.buildArguments(match.getUser());
        args.putBoolean("me.pear.StartedFromChat", true);
        profileIntent.putExtras(args);
        startActivityForResult(profileIntent, 1984);
    }
}
