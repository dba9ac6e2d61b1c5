/*
 * Tests the feedback screen against the Backend test server, whose ticket list shows what a send
 * produced. send starts the screen once and reuses it, so one test can send several times; each
 * call types, taps send and idles. Outcomes are read from the latest dialog's message, from the
 * text views in the window and from the server's tickets.
 */
package me.pear.ui.settings;

import static me.pear.network.Backend.newEmail;
import static me.pear.network.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import me.pear.R;
import me.pear.data.LocalStorage;
import me.pear.data.keys.CacheKey;
import me.pear.network.Backend;
import me.pear.network.models.user.User;
import me.pear.util.BuildInfo;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private FeedbackActivity activity;

    @Test
    public void aTextBecomesATicketAndClosingTheThanksClosesTheScreen() {
        User ann = signIn(context, newEmail("ann"));
        // Counted first because the server's list is shared with other tests; the new ticket is
        // the one past this count.
        int tickets = Backend.server().tickets().size();
        send("The pairs are great");

        // Waits for both the ticket and the success dialog, as sending is asynchronous.
        Backend.waitFor(() -> Backend.server().tickets().size() > tickets
                && message().equals(context.getString(R.string.dialog_feedback_success_message)));
        List<JsonObject> all = Backend.server().tickets();
        // The newest ticket is last in the list.
        JsonObject ticket = all.get(all.size() - 1);
        // The ticket carries the typed text, the signed-in user as requester and, as its first
        // custom field, the app's version string.
        assertEquals("The pairs are great", ticket.getAsJsonObject("comment").get("body").getAsString());
        JsonObject requester = ticket.getAsJsonObject("requester");
        assertEquals(ann.getName(), requester.get("name").getAsString());
        assertEquals(ann.getEmail(), requester.get("email").getAsString());
        assertEquals((int) ann.getId(), requester.get("id").getAsInt());
        assertEquals(BuildInfo.VERSION_STRING, ticket.getAsJsonArray("fields").get(0).getAsJsonObject().get("value").getAsString());

        // Closing the thanks dialog finishes the screen once the looper has run.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyTextOrNoSignedInUserSendsNothing() {
        signIn(context, newEmail("ann"));
        int tickets = Backend.server().tickets().size();
        // Whitespace only counts as empty and gets the input error, with nothing sent.
        send("   ");
        assertEquals(context.getString(R.string.dialog_feedback_input_error), message());

        // Without a cached user there is no requester, so even a real text fails and no ticket is
        // made.
        LocalStorage.open(context).remove(CacheKey.USER);
        send("Hello");
        assertEquals(context.getString(R.string.dialog_feedback_failure_message), message());
        assertEquals(tickets, Backend.server().tickets().size());
    }

    @Test
    public void offlineShowsTheNoInternetMessageAndKeepsTheText() {
        signIn(context, newEmail("ann"));
        // No active network makes the screen fail the send instead of posting it.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("Hello");

        assertEquals(context.getString(R.string.dialog_feedback_failure_message), message());
        // Besides the failure dialog, a no-internet text appears somewhere in the window.
        assertTrue(shows(activity.getWindow().getDecorView(), context.getString(R.string.general_no_internet)));
        // The typed text stays, so it can be sent again later, and the screen stays open.
        assertEquals("Hello", activity.editText.getText().toString());
        assertFalse(activity.isFinishing());
    }

    private void send(String text) {
        // Created on the first call only, so later calls in the same test send from the same
        // screen.
        if (activity == null) {
            activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        }
        activity.editText.setText(text);
        activity.findViewById(R.id.feedback_send_button).performClick();
        // lets ButterKnife's debouncing (shared by all tests) take clicks again
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return dialog().getContentView().getText().toString();
    }

    private static boolean shows(View view, String text) {
        // Searches the view tree depth first for a text view showing exactly this text; returns
        // false when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
