package me.pear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.chat.ChatServer;
import stubs.fcm.CloudMessaging;

/**
 * The start command (README): runs the app under Robolectric from its launcher activity, with the
 * backend and chat stand-ins, and follows the activities it starts. For each screen it prints the
 * activity and the texts that show, and writes a PNG under target/screens/. Then it takes commands,
 * one a line from stdin, or ";"-separated from the property pear.commands:
 * <pre>
 *   tap NAME         touch the view with the id name NAME, or else the text NAME (in the dialog on top, if one
 *                    shows), on its middle; one out of sight is clicked
 *   doubletap NAME   two quick touches on the middle of that view
 *   drag NAME        press that view long, then drag it a long way to the left
 *   set NAME N [M]   touch the slider(s) in that view at step N (and M), 0 to the slider's max
 *   type NAME TEXT   put TEXT into the text field with the id name NAME
 *   allow            grant the permissions the app asked for
 *   pick FILE        answer the outside activity the app started for a result (a chooser) with the file's Uri
 *   back             press back
 *   wait             let the app run on a while (e.g. for the servers' answers), then show the screen
 *   quit
 * </pre>
 * With an argument FILE it is the servers command instead: it starts the stand-ins and writes their
 * settings to FILE, for runs started with -Dpear.servers=FILE, which share them; a push for a device
 * waits there until that device's run fetches it.
 */
public class Start {

    /**
     * The servers command copies these into its file, and a run given pear.servers loads them
     * back. Each one must be set by startServers, because Properties refuses a null value.
     */
    private static final String[] SETTINGS = {"pear.api.url", "pear.helpdesk.url", "pear.websocket.url",
            "pear.websocket.origin", "calroto.server.url"};
    private static BackendServer backend;
    private static ChatServer chat;

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            serve(args[0]);
            return;
        }
        // Host needs the Robolectric runner, so it runs through JUnit. Failures are printed, and
        // the exit status says whether the run passed.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the backend and chat stand-ins, wired together, and points the settings at them. */
    private static void startServers() throws IOException {
        backend = new BackendServer();
        backend.start();
        backend.setSystemProperties();
        chat = new ChatServer();
        chat.start();
        System.setProperty("calroto.server.url", chat.getUrl());
        // The chat server takes participants as strings, so both user ids become strings. The
        // conversation gets the backend's chat id.
        backend.setConversationListener((chatId, a, b) -> chat.createConversation(chatId, Arrays.asList("" + a, "" + b)));
        backend.setUnmatchListener((chatId, a, b) -> chat.deleteConversation(chatId));
    }

    /** The servers command: the stand-ins, their pushes kept for the devices, and the settings in the file. */
    private static void serve(String file) throws Exception {
        startServers();
        Properties settings = new Properties();
        for (String name : SETTINGS) {
            settings.setProperty(name, System.getProperty(name));
        }
        // The pushes are kept at this URL, and each device's run fetches them from there.
        settings.setProperty("stubs.push.url", CloudMessaging.keep(backend, chat));
        try (Writer out = new FileWriter(file)) {
            settings.store(out, "the stand-ins of the servers command");
        }
        settings.forEach((name, value) -> System.out.println(name + "=" + value));
        System.out.println("Runs of `mvn -q exec:exec@start -Dpear.servers=" + file + "` share these stand-ins; Ctrl-C stops them.");
        Thread.currentThread().join();
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {

        /** An activity started for a result, and the one that waits for it. */
        private record Asked(Activity caller, Intent intent) {
        }

        /**
         * The top activity is at the head, so push and peek work on the screen that shows.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /**
         * Maps an activity started for a result to the caller that gets that result when it
         * finishes.
         */
        private final Map<Activity, Asked> results = new HashMap<>();
        /**
         * Each notification is printed only once, on the first screen where it appears.
         */
        private final List<Notification> notified = new ArrayList<>();
        private final String screensDir = System.getProperty("pear.screens", "target/screens");
        /**
         * Holds at most one pending outside request; a newer one replaces it.
         */
        private Asked outside;
        private String pushes;
        /**
         * Time in ms of the last fetch, so pushes are fetched at most every 500 ms.
         */
        private long fetched;
        private int screens;
        /**
         * The number of toasts already reported.
         */
        private int toasts;

        @Test
        public void run() throws Exception {
            String servers = System.getProperty("pear.servers", "");
            if (servers.isEmpty()) {
                startServers();
                CloudMessaging.connect(backend, chat);
            } else {
                Properties settings = new Properties();
                try (Reader in = new FileReader(servers)) {
                    settings.load(in);
                }
                settings.forEach((name, value) -> System.setProperty((String) name, (String) value));
                pushes = settings.getProperty("stubs.push.url");
            }
            CloudMessaging.refreshToken();

            // Old screens are removed so the numbering starts again at 01. listFiles gives null
            // when the directory doesn't exist yet.
            File[] old = new File(screensDir).listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
            open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("me.pear"), null);
            settle(400);
            show();

            String given = System.getProperty("pear.commands", "");
            // Stdin is read only when pear.commands is empty. Split on an empty string gives one
            // blank entry, which is then never read.
            BufferedReader in = given.isEmpty() ? new BufferedReader(new InputStreamReader(System.in)) : null;
            List<String> commands = new ArrayList<>(Arrays.asList(given.split(";")));
            String line;
            // Stops when the app has closed (the stack is empty), the input ends, or quit is
            // given.
            while (!stack.isEmpty() && (line = in != null ? in.readLine() : commands.isEmpty() ? null : commands.remove(0)) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                // Splits into at most two parts, so the argument keeps its spaces, e.g. a text to
                // find or to type.
                String[] words = line.split("\\s+", 2);
                if (words[0].equals("quit")) {
                    break;
                }
                command(words[0], words.length > 1 ? words[1] : "");
                // A wait asks for 3000 ms of quiet rather than 400, long enough for the servers'
                // answers.
                settle(words[0].equals("wait") ? 3000 : 400);
                show();
            }
            if (backend != null) {
                chat.stop();
                backend.stop();
            }
        }

        private void command(String command, String argument) throws Exception {
            Dialog dialog = dialog();
            // While a dialog shows, names are looked up in the dialog only.
            View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
            String[] nameAndText = argument.split("\\s+", 2);
            // Only type and set take a name and then more words; the other commands use the whole
            // argument as a name or text.
            boolean named = command.equals("type") || command.equals("set");
            View view = argument.isEmpty() ? null : find(root, named ? nameAndText[0] : argument);
            switch (command) {
                case "tap":
                    if (view != null && onScreen(view)) {
                        touch(view, view.getWidth() / 2f, 50, 0);
                        return;
                    }
                    // A view whose place doesn't show would not get a touch there, so the nearest
                    // clickable ancestor is clicked instead.
                    while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    if (view != null) {
                        view.performClick();
                        return;
                    }
                    break;
                case "doubletap":
                    if (view != null) {
                        touch(view, view.getWidth() / 2f, 50, 0);
                        // The two taps are 100 ms apart on the looper clock, inside the platform's
                        // double-tap timeout.
                        idle(100);
                        touch(view, view.getWidth() / 2f, 50, 0);
                        return;
                    }
                    break;
                case "drag":
                    if (view != null) {
                        // Held 100 ms past the long-press timeout so the long press fires before
                        // the move. It then drags three quarters of the window width to the left.
                        touch(view, view.getWidth() / 2f, ViewConfiguration.getLongPressTimeout() + 100, -0.75f * root.getWidth());
                        return;
                    }
                    break;
                case "set":
                    List<SeekBar> sliders = new ArrayList<>();
                    sliders(view, sliders);
                    String[] steps = nameAndText.length > 1 ? nameAndText[1].split("\\s+") : new String[0];
                    // Extra steps or extra sliders are ignored. A step that isn't a number throws
                    // and ends the run.
                    for (int i = 0; i < steps.length && i < sliders.size(); i++) {
                        SeekBar slider = sliders.get(i);
                        // The step maps linearly onto the track between the paddings. With padding
                        // 16, a track of 300 and range 0 to 10, step 5 touches x = 16 + 300 * 5 /
                        // 10 = 166. The float keeps the fraction from truncating.
                        int width = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
                        touch(slider, slider.getPaddingLeft() + width * (Integer.parseInt(steps[i]) - slider.getMin())
                                / (float) (slider.getMax() - slider.getMin()), 50, 0);
                    }
                    // Finding any slider counts as success, even with no steps given.
                    if (!sliders.isEmpty()) {
                        return;
                    }
                    break;
                case "allow":
                    // A permission request leaves the app as an intent without a component, which
                    // open keeps as outside.
                    if (outside != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(outside.intent().getAction())) {
                        String[] names = outside.intent().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                        // Granted before the result is delivered, so checks made while handling
                        // the result already pass. The all-zero result array means every
                        // permission is granted.
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                        answer(Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
                    } else {
                        System.out.println("no permission asked");
                    }
                    return;
                case "pick":
                    if (outside != null && !argument.isEmpty()) {
                        // An absolute path, so the Uri doesn't depend on the working directory.
                        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(argument).getAbsoluteFile())));
                    } else {
                        System.out.println("nothing waits for a file");
                    }
                    return;
                case "type":
                    // The text is set directly; no key events are sent.
                    if (view instanceof TextView) {
                        ((TextView) view).setText(nameAndText.length > 1 ? nameAndText[1] : "");
                        return;
                    }
                    break;
                case "back":
                    // Back goes to a showing dialog first, as on a device.
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        top().onBackPressed();
                    }
                    return;
                case "wait":
                    return;
                default:
                    System.out.println("commands: tap NAME, doubletap NAME, drag NAME, set NAME N [M], type NAME TEXT, allow, pick FILE, back, wait, quit");
                    return;
            }
            // Reached only through a break, when no matching view was found.
            System.out.println("no view " + (named ? nameAndText[0] : argument));
        }

        /** A view by its id name (one in a place on screen, if any is, e.g. on the pager's page that shows), or else by its text. */
        private View find(View root, String name) {
            // Ids are looked up in the app's package first, then in android's. For each, a view
            // whose place shows wins; otherwise any view with that id is taken. Only after both
            // does the text lookup run.
            for (String space : new String[]{"me.pear", "android"}) {
                int id = root.getResources().getIdentifier(name, "id", space);
                // getIdentifier gives 0 for an unknown name, which skips the id search.
                View view = id == 0 ? null : shown(root, id, null);
                if (view != null || (id != 0 && (view = root.findViewById(id)) != null)) {
                    return view;
                }
            }
            return shown(root, 0, name);
        }

        private View shown(View view, int id, String text) {
            // With an id, a view matches on id and place on screen. Without one, it must be a
            // visible TextView whose text is exactly the name. The search is depth-first in child
            // order, and the first match wins.
            if (id != 0 ? view.getId() == id && onScreen(view)
                    : visible(view) && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = shown(((ViewGroup) view).getChildAt(i), id, text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private void sliders(View view, List<SeekBar> found) {
            // Sliders are collected depth-first, which gives the order that N and M apply to.
            // Nothing is searched inside a SeekBar.
            if (view instanceof SeekBar && visible(view)) {
                found.add((SeekBar) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sliders(((ViewGroup) view).getChildAt(i), found);
                }
            }
        }

        /**
         * A finger on the view, x from its left and halfway down, through the window that holds it as
         * the screen hands touches on: pressed for hold ms, moved dx to the side in steps, lifted. A
         * press that isn't moved is lifted at once, hold ms later by its time: the app's work on the
         * press may move the looper's clock on far more than a finger's tap lasts.
         */
        private void touch(View view, float x, long hold, float dx) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float left = at[0] + x;
            float y = at[1] + view.getHeight() / 2f;
            // Events go to the root view so they pass through the hierarchy's own touch dispatch,
            // with coordinates relative to the window.
            View window = view.getRootView();
            long down = SystemClock.uptimeMillis();
            event(window, down, down, MotionEvent.ACTION_DOWN, left, y);
            if (dx == 0) {
                // Lifted right away but stamped hold ms after the press, so the gesture reads as a
                // tap of that length however far the clock has moved.
                event(window, down, down + hold, MotionEvent.ACTION_UP, left, y);
                return;
            }
            idle(hold);
            // Twenty moves, one each 16 ms of looper clock, about 320 ms in all, ending exactly dx
            // away.
            for (int i = 1; i <= 20; i++) {
                event(window, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, left + dx * i / 20, y);
                idle(16);
            }
            event(window, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, left + dx, y);
        }

        private void event(View window, long down, long time, int action, float x, float y) {
            MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            window.dispatchTouchEvent(event);
            // The event came from the platform's pool and goes back to it once it has been
            // dispatched.
            event.recycle();
        }

        /** Runs the main looper on for ms of its clock. */
        private void idle(long ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }

        /** Answers the outside activity that the app started for a result. */
        private void answer(int resultCode, Intent data) {
            // Callers check that outside is set. Clearing it means the same request can't be
            // answered twice.
            shadowOf(outside.caller()).receiveResult(outside.intent(), resultCode, data);
            outside = null;
        }

        /** Runs the main looper, on a clock that moves with real time, until it has been quiet a while. */
        private void settle(long quiet) throws IOException, InterruptedException {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            long start = System.currentTimeMillis();
            long last = start;
            // Each round moves the looper clock 10 ms and sleeps 10 ms, so server threads get real
            // time to answer. It ends after quiet ms without work, or after 15 s in any case.
            while (System.currentTimeMillis() - last < quiet && System.currentTimeMillis() - start < 15_000) {
                if (!looper.isIdle()) {
                    last = System.currentTimeMillis();
                }
                looper.idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
                if (pushes != null && System.currentTimeMillis() - fetched > 500) {
                    fetched = System.currentTimeMillis();
                    CloudMessaging.fetch(pushes);
                }
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    // One started activity is taken per round. A request code of 0 or more means
                    // it was started for a result, by the top activity.
                    ShadowActivity.IntentForResult started = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
                    open(next, started != null && started.requestCode >= 0 ? top() : null);
                    last = System.currentTimeMillis();
                }
                // Iterates over a copy because the stack changes inside the loop.
                for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                    if (controller.get().isFinishing()) {
                        boolean wasTop = controller == stack.peek();
                        stack.remove(controller);
                        // Only the top activity is still resumed; the ones below were already
                        // paused and stopped when they were covered.
                        if (wasTop) {
                            controller.pause().stop();
                        }
                        controller.destroy();
                        if (wasTop && !stack.isEmpty()) {
                            stack.peek().restart();
                        }
                        // The one below is restarted, gets the result, and only then resumes, so
                        // onActivityResult runs before onResume as on a device.
                        Asked asked = results.remove(controller.get());
                        if (asked != null) {
                            ShadowActivity finished = shadowOf(controller.get());
                            shadowOf(asked.caller()).receiveResult(asked.intent(), finished.getResultCode(), finished.getResultIntent());
                        }
                        if (wasTop && !stack.isEmpty()) {
                            stack.peek().resume();
                        }
                    }
                }
            }
        }

        /** Opens the activity of the intent; a caller waits for its result. */
        private void open(Intent intent, Activity caller) {
            // An intent with no component leaves the app and isn't started here. It is kept as
            // outside only when a result is expected.
            if (intent.getComponent() == null) {
                if (caller != null) {
                    outside = new Asked(caller, intent);
                }
                String[] permissions = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                System.out.println(permissions != null ? "(asks for " + String.join(", ", permissions) + ": `allow` grants them)"
                        : "(leaves the app" + (caller != null ? " for a result, `pick FILE` answers" : "") + ": " + intent + ")");
                return;
            }
            List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
            // With CLEAR_TASK, all current activities are destroyed, but only after the new one is
            // up.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                cleared.addAll(stack);
            }
            // The activity below is paused before the new one is created and stopped after it
            // resumes, the platform's order.
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) {
                below.pause();
            }
            try {
                stack.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (caller != null) {
                results.put(stack.peek().get(), new Asked(caller, intent));
            }
            if (below != null) {
                below.stop();
            }
            for (ActivityController<? extends Activity> controller : cleared) {
                stack.remove(controller);
                controller.destroy();
            }
        }

        private Activity top() {
            return stack.peek().get();
        }

        private Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                // The latest shown dialog that still shows and belongs to the top activity, or to
                // none.
                if (shown.get(i).isShowing() && (shown.get(i).getOwnerActivity() == null || shown.get(i).getOwnerActivity() == top())) {
                    return shown.get(i);
                }
            }
            return null;
        }

        private void show() throws Exception {
            if (stack.isEmpty()) {
                System.out.println("== the app has closed");
                return;
            }
            Activity activity = top();
            View decor = activity.getWindow().getDecorView();
            // Screens are numbered in order, e.g. 03-MatchesActivity.png.
            File png = new File(screensDir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
            System.out.println("== " + activity.getClass().getName() + "   (" + png + ")");
            print(decor, "  ");
            // Never smaller than 1 by 1, since a bitmap can't have a zero size before the first
            // layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            Dialog dialog = dialog();
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("  -- dialog");
                print(window, "    ");
                // The screen behind the dialog is dimmed, and the dialog is drawn centred over it.
                canvas.drawColor(0x99000000);
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            // Only the latest toast's text is printed, so two toasts in one step show as one.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  -- toast: " + ShadowToast.getTextOfLatestToast());
            }
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (!notified.contains(notification)) {
                    notified.add(notification);
                    System.out.println("  -- notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        /** Each visible text, and the id name of each view that has text or can be tapped. */
        private void print(View view, String indent) {
            if (!visible(view)) {
                return;
            }
            String id = "";
            // Views with no id (an id of 0 or less) are left out.
            if (view.getId() > 0 && (view instanceof TextView || view.isClickable())) {
                try {
                    id = "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
                } catch (RuntimeException generated) {
                    // an id made at run time has no name
                }
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // A CompoundButton is a TextView, so its checked state is added to its text.
                String state = view instanceof CompoundButton ? ((CompoundButton) view).isChecked() ? " (on)" : " (off)" : "";
                if (text.getText().length() > 0) {
                    System.out.println(indent + id + "\"" + text.getText() + "\"" + state);
                } else if (view instanceof EditText) {
                    System.out.println(indent + id + "(" + text.getHint() + ")");
                }
            } else if (view instanceof SeekBar) {
                System.out.println(indent + id + "(slider at " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax() + ")");
            } else if (!id.isEmpty()) {
                System.out.println(indent + id.trim());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }

        private boolean visible(View view) {
            // Shown with all its ancestors, and with some part of it on screen.
            return view.isShown() && view.getGlobalVisibleRect(new Rect());
        }

        /** Whether the view's place shows on screen, the view itself shown or not (a touch there lands on what shows). */
        private boolean onScreen(View view) {
            // A view with a parent counts when the parent shows and the view's area is on screen,
            // even when the view itself is hidden.
            return view.getParent() instanceof View ? visible((View) view.getParent()) && view.getGlobalVisibleRect(new Rect()) : visible(view);
        }
    }
}
