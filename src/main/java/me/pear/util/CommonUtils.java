/*
 * Static helpers shared by screens: keyboard, snackbar and URL utilities, logout, mapping of
 * network errors to dialogs, and small null-safe checks and parsers. logout waits for
 * getLayerManager().deauthenticate to call back, then resets local flags and tokens and restarts
 * at WelcomeActivity. handleNetworkError reaches logout through the authorization dialog's action.
 */
package me.pear.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.regex.Pattern;

import me.pear.PearApp;
import me.pear.R;
import me.pear.data.LocalStorage;
import me.pear.data.keys.CacheKey;
import me.pear.data.keys.FlagKey;
import me.pear.data.keys.TokenKey;
import me.pear.network.status.NetworkError;
import me.pear.ui.base.BaseActivity;
import me.pear.ui.dialogs.MessageDialogs;
import me.pear.ui.login.WelcomeActivity;
import me.pear.ui.policy.ViewUtils;

public class CommonUtils {

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the focused view's window token, so with nothing focused the call does
        // nothing.
        if (imm != null && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void showSnackbar(Activity activity, int text) {
        // The snackbar is anchored on the activity's content root; text is a string resource id,
        // not a literal.
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void logout(final BaseActivity activity) {

        PearApp application = (PearApp) activity.getApplication();
        application.getLayerManager().deauthenticate(() -> {

            activity.dismissDialog();

            // This runs only after deauthentication completes. The SHOW_ flags are reset to true
            // so the next user sees the tutorial and dialogs again, while FIREBASE_TOKEN, MATCHES
            // and LAST_LOCATION are left in place. Each put or remove commits on its own.
            LocalStorage.open(activity)
                    .putFlag(FlagKey.SHOW_TUTORIAL, true)
                    .putFlag(FlagKey.SHOW_EXPIRING_MATCHES_DIALOG, true)
                    .putFlag(FlagKey.SHOW_DOUBLE_TAP_DIALOG, true)
                    .putFlag(FlagKey.SHOW_ELIMINATION_DIALOG, true)
                    .remove(FlagKey.FACEBOOK_USER)
                    .remove(FlagKey.USER_LOGGED_IN)
                    .remove(TokenKey.AUTHORIZATION_TOKEN)
                    .remove(TokenKey.LAYER_AUTH_TOKEN)
                    .remove(TokenKey.FIREBASE_TOKEN_SEND)
                    .remove(CacheKey.USER);

            Intent intent = new Intent(activity, WelcomeActivity.class);
            // Clearing the task leaves WelcomeActivity as the only screen, so back cannot return
            // to a logged-in page.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);

            activity.finish();
        });
    }

    public static void handleNetworkError(final BaseActivity activity, NetworkError error) {
        switch (error) {
            case NO_INTERNET:
                ViewUtils.showNoInternetSnackbar(activity);
                // falls through: the general error dialog is shown as well

            case GENERAL_ERROR:
                MessageDialogs.showErrorDialog(activity, R.string.dialog_general_error);
                break;

            case AUTHORIZATION:
                MessageDialogs.showErrorDialogWithAction(activity, R.string.dialog_authorization_message, (dialog, which) -> logout(activity));
                break;

            // Any other error value shows no message.
            default:

                break;
        }
    }

    public static boolean isTrue(Boolean b) {
        // Unboxes safely: null gives false.
        return b != null && b;
    }

    public static boolean isBlank(String value) {
        // Whitespace counts as blank: "  " gives true.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static Double parseDouble(String doubleString) {
        // Text that cannot be parsed, such as "1,5", yields null instead of throwing; "1.5" yields
        // 1.5.
        try {
            return Double.valueOf(doubleString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isValidEmail(String email) {

        Pattern emailPattern =
                Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

        return emailPattern.matcher(email).matches();
    }
}
