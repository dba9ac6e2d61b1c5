/*
 * Reads the form, checks the e-mail locally, then sends e-mail and password through
 * UserRegistration.registerUser while a progress dialog is up. Each of the three callbacks
 * dismisses that dialog first. On success the comparison screen starts in a fresh task. A server
 * message is shown in a dialog, and a network error goes to the shared handler.
 */
package me.pear.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import me.pear.R;
import me.pear.network.actions.UserRegistration;
import me.pear.network.callbacks.DataCallback;
import me.pear.network.status.NetworkError;
import me.pear.ui.base.BaseActivity;
import me.pear.ui.common.dialogs.MessageDialogFragment;
import me.pear.ui.comparisons.ComparisonActivity;
import me.pear.ui.dialogs.MessageDialogs;
import me.pear.util.CommonUtils;

import okhttp3.ResponseBody;

/**
 * E-mail sign-in; the backend signs in a known e-mail and creates an account for a new one.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_button).setOnClickListener(view -> signIn());
    }

    private void signIn() {
        // The e-mail is trimmed, but the password is taken exactly as typed, spaces included.
        String email = ((EditText) findViewById(R.id.login_email)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
        // Only the e-mail format is checked here, so an empty password still reaches the server.
        if (!CommonUtils.isValidEmail(email)) {
            MessageDialogs.showErrorDialog(this, R.string.login_invalid_email);
            return;
        }
        CommonUtils.hideKeyboard(this);
        // The dialog opened here is closed in whichever callback answers.
        showProgressResDialog(R.string.dialog_loading);
        UserRegistration.registerUser(this, email, password, new DataCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                dismissDialog();
                Intent intent = new Intent(LoginActivity.this, ComparisonActivity.class);
                // Clearing the task leaves nothing behind the comparison screen, so Back no longer
                // returns to the sign-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onMessage(String message) {
                dismissDialog();
                // The server's message text is shown as it arrives.
                MessageDialogFragment.newInstance(message).show(getSupportFragmentManager(), "messageDialog");
            }

            @Override
            public void onError(NetworkError error) {
                dismissDialog();
                CommonUtils.handleNetworkError(LoginActivity.this, error);
            }
        });
    }
}
