/*
 * Static helpers that build and show MaterialDialogs for a response notice and for the
 * report-or-unmatch flow. showReportOrUnmatch opens a list: the first item leads to an unmatch
 * reason list, and any other item leads to a report reason list, which then opens a yes/no
 * confirm. The final choice reaches ReportListener.report as a ReportAction plus a ReportReason.
 * Each dialog is opened from the previous one's callback, and nothing is stored between them.
 */
package me.pear.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import me.pear.R;
import me.pear.ui.report.model.ReportReason;
import me.pear.ui.report.listener.ReportListener;

public class DialogUtils {

    /**
     * Tells the ReportListener whether the user chose to report the other user or to unmatch.
     */
    public enum ReportAction {
        REPORT,
        UNMATCH
    }

    /**
     * The dialog cannot be closed with Back or an outside touch, so only OK closes it. It is
     * dismissed before the callback runs, and the callback may be null.
     */
    public static void showResponseDialog(Context context, final MaterialDialog.SingleButtonCallback callback) {

        new MaterialDialog.Builder(context)
                .title(R.string.dialog_response_title)
                .content(R.string.dialog_response_message)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.general_ok)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();

                    if(callback != null) {
                        callback.onClick(dialog, which);
                    }})
                .build()
                .show();
    }

    /**
     * INAPPROPRIATE gets its own message; every other reason shows the spam text. Only Yes reaches
     * the listener, while No just closes the dialog.
     */
    private static void showReportConfirm(Context context, ReportReason reason, final ReportListener listener) {

        new MaterialDialog.Builder(context)
                .title(R.string.dialog_confirm_report_title)
                .content(reason == ReportReason.INAPPROPRIATE
                        ? R.string.dialog_confirm_report_message_inappropriate
                        : R.string.dialog_confirm_report_message_spam)
                .positiveText(R.string.general_yes)
                .onPositive((dialog, which) -> {
                    if(listener != null) {
                        listener.report(ReportAction.REPORT, reason);
                    }})
                .negativeText(R.string.general_no)
                .build()
                .show();
    }

    /**
     * Relies on the order of dialog_report_or_unmatch_items: index 0 opens the unmatch dialog, and
     * any other index opens the report dialog.
     */
    public static void showReportOrUnmatch(Context context, final ReportListener listener) {

        new MaterialDialog.Builder(context)
                .title(R.string.dialog_report_or_unmatch_title)
                .items(R.array.dialog_report_or_unmatch_items)
                .itemsCallback((dialog, view, which, text) -> {

                    if(which == 0) {
                        showUnmatchConfirm(context, listener);
                        return;
                    }

                    showReportUser(context, listener);
                })
                .negativeText(R.string.general_cancel)
                .build()
                .show();
    }

    /**
     * Index 0 maps to INAPPROPRIATE and every other index to SPAM. For example, tapping the second
     * item leads to a SPAM confirm before anything is reported.
     */
    public static void showReportUser(Context context, final ReportListener listener) {

        new MaterialDialog.Builder(context)
                .title(R.string.dialog_report_user)
                .content(R.string.dialog_report_user_message)
                .items(R.array.dialog_report_items)
                .itemsCallback((dialog, view, which, text) -> showReportConfirm(context,
                        which == 0 ? ReportReason.INAPPROPRIATE : ReportReason.SPAM,
                        listener))
                .itemsColorRes(R.color.colorAccent)
                .negativeText(R.string.general_cancel)
                .build()
                .show();
    }

    private static void showUnmatchConfirm(Context context, final ReportListener listener) {

        new MaterialDialog.Builder(context)
                .title(R.string.dialog_unmatch_title)
                .content(R.string.dialog_unmatch_message)
                .itemsColorRes(R.color.colorAccent)
                .items(R.array.dialog_unmatch_items)
                .itemsCallback((dialog, view, which, text) -> {
                    // This default also covers any index past 2.
                    ReportReason reason = ReportReason.NO_REASON;

                    // Maps 0 to NO_REASON, 1 to INAPPROPRIATE and 2 to SPAM. Unlike reporting, an
                    // unmatch goes to the listener straight away with no confirm step.
                    switch (which) {
                        case 0:
                            reason = ReportReason.NO_REASON;
                            break;
                        case 1:
                            reason = ReportReason.INAPPROPRIATE;
                            break;
                        case 2:
                            reason = ReportReason.SPAM;
                            break;
                    }

                    if(listener != null) {
                        listener.report(ReportAction.UNMATCH, reason);
                    }})
                .negativeText(R.string.general_cancel)
                .build()
                .show();
    }

}
