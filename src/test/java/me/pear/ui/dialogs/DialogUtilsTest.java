/*
 * Opens the report-or-unmatch dialog chain on a bare activity and picks rows the way a tap would.
 * A listener records each callback as "ACTION reason". The tests show that row 0 of the first list
 * is unmatch and row 1 is report, and that only the report path asks for confirmation before it
 * calls back.
 */
package me.pear.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import me.pear.R;
import me.pear.ui.report.model.ReportReason;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * Collects the text of each callback in order, so a test can check both what was reported and
     * how many times.
     */
    private final List<String> reports = new ArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private MaterialDialog choose(int item) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks a list row as a tap would, then idles the main looper so the next dialog is
        // created before it is returned.
        dialog.onItemSelected(dialog, new View(activity), item, null, false);
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void unmatchReportsTheReasonOfTheChosenRow() {
        DialogUtils.showReportOrUnmatch(activity, (action, reason) -> reports.add(action + " " + reason));
        choose(0);
        // The second list holds the reasons. Its row 2 maps to SPAM, and unmatch calls back right
        // away with no confirmation.
        choose(2);

        assertEquals(List.of("UNMATCH SPAM"), reports);
    }

    @Test
    public void reportWaitsForTheConfirmationThatNamesTheReason() {
        DialogUtils.showReportOrUnmatch(activity, (action, reason) -> reports.add(action + " " + reason));
        choose(1);
        // Row 0 of the reasons is INAPPROPRIATE, and choosing it opens a confirmation dialog
        // instead of calling back.
        MaterialDialog confirm = choose(0);

        // Nothing is reported until the positive button of the confirmation is clicked.
        assertTrue(reports.isEmpty());
        assertEquals(activity.getString(R.string.dialog_confirm_report_message_inappropriate),
                ((TextView) confirm.findViewById(R.id.md_content)).getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of("REPORT " + ReportReason.INAPPROPRIATE), reports);
    }
}
