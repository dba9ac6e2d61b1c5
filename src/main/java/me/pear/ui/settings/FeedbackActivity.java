/*
 * Collects free-text feedback and submits it together with the cached user's id, name and email. A
 * send button click runs submitFeedback, which checks the inputs and either shows an error dialog
 * or calls sendFeedback. sendFeedback shows a progress dialog until the network callback replies.
 * A successful send shows a dialog whose button closes the screen. A failed send leaves the screen
 * open so the user can retry.
 */
package me.pear.ui.settings;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import me.pear.data.AppCache;
import me.pear.network.callbacks.SimpleErrorCallback;
import me.pear.network.actions.FeedbackSender;
import me.pear.network.models.user.User;
import me.pear.network.status.NetworkError;
import me.pear.ui.base.BaseActivity;
import me.pear.ui.dialogs.MessageDialogs;
import me.pear.ui.policy.ViewUtils;

public class FeedbackActivity extends BaseActivity {
    @BindView(me.pear.R.id.feedback_edit_text)
    EditText editText;

    /**
     * The progress dialog is dismissed first in both callbacks so it never stays over the result
     * dialog.
     */
    private void sendFeedback(int userId, String username, String userEmail, String feedback) {
        showProgressDialog(getString(me.pear.R.string.dialog_submit_message));
        FeedbackSender.submitFeedback(this, username, userEmail, userId, feedback, new SimpleErrorCallback() {
            @Override
            public void onSuccess() {
                dismissDialog();
                MessageDialogs.showMessageDialog(FeedbackActivity.this, me.pear.R.string.dialog_response_title, me.pear.R.string.dialog_feedback_success_message, (dialog, which) -> finish());
            }

            @Override
            public void onError(NetworkError networkError) {
                dismissDialog();
                // With no connection, a snackbar is shown in addition to the failure dialog, not
                // instead of it.
                if (networkError == NetworkError.NO_INTERNET) {
                    ViewUtils.showNoInternetSnackbar(FeedbackActivity.this);
                }
                MessageDialogs.showMessageDialog(FeedbackActivity.this, me.pear.R.string.dialog_response_title, me.pear.R.string.dialog_feedback_failure_message, null);
            }
        });
    }

    @OnClick(me.pear.R.id.feedback_cancel_button)
    protected void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(me.pear.R.layout.feedback_activity);
        // Binding comes after setContentView, so the layout's views exist when they are looked up.
        bindViews();
    }

    @OnClick(me.pear.R.id.feedback_send_button)
    public void submitFeedback() {
        int messageResId;
        // Without a cached user there is no identity to send, so the general failure message is
        // shown.
        User user = AppCache.getUser(this);
        if (user != null) {
            // Whitespace-only text such as "   " trims to empty and produces the input error.
            // Valid text is sent untrimmed, as typed.
            if (!editText.getText().toString().trim().isEmpty()) {
                sendFeedback(user.getId(), user.getName(), user.getEmail(), editText.getText().toString());
                return;
            }
            messageResId = me.pear.R.string.dialog_feedback_input_error;
        } else {
            messageResId = me.pear.R.string.dialog_feedback_failure_message;
        }
        MessageDialogs.showMessageDialog(this, me.pear.R.string.dialog_response_title, messageResId, null);
    }
}
