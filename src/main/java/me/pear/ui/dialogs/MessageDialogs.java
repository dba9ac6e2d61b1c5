/*
 * Static helpers that show MaterialDialogs which cannot be closed by the back button or an outside
 * touch. The error and response variants fix the title and delegate to showMessageDialog, a single
 * OK dialog, or to showConfirmDialog, an OK and cancel dialog.
 */
package me.pear.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import me.pear.R;

public class MessageDialogs {

    public static void showErrorDialog(final Context context, int content) {
        // With a null callback, OK only closes the dialog.
        showMessageDialog(context, R.string.dialog_error_title, content, null);
    }

    public static void showErrorDialogWithAction(final Context context, int content, MaterialDialog.SingleButtonCallback callback) {
        showMessageDialog(context, R.string.dialog_error_title, content, callback);
    }

    public static void showConfirmDialog(Context context, int title,
            int content, int okLabel, int cancelLabel, MaterialDialog.SingleButtonCallback okCallback,
            MaterialDialog.SingleButtonCallback cancelCallback) {
        // Cancelling is disabled, so one of the two buttons must be pressed to close this dialog.
        new MaterialDialog.Builder(context).title(title).content(content)
            .positiveText(okLabel).onPositive(okCallback)
            .negativeText(cancelLabel).onNegative(cancelCallback)
            .cancelable(false).canceledOnTouchOutside(false)
            .build().show();
    }

    public static void showResponseDialog(Context context, int content, int okLabel, int cancelLabel, MaterialDialog.SingleButtonCallback okCallback, MaterialDialog.SingleButtonCallback cancelCallback) {
        showConfirmDialog(context, R.string.dialog_response_title, content, okLabel, cancelLabel, okCallback, cancelCallback);
    }

    public static void showMessageDialog(Context context, int title, int content, MaterialDialog.SingleButtonCallback okCallback) {
        new MaterialDialog.Builder(context).title(title).content(content)
                .cancelable(false).canceledOnTouchOutside(false)
                .positiveText(R.string.general_ok).onPositive((dialog, which) -> {
                    dialog.dismiss();
                    if (okCallback != null) {
                        okCallback.onClick(dialog, which);
                    }
        }).build().show();
    }
}
