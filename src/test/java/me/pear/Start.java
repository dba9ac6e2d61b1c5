package me.pear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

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
 *   tap NAME         click the view with the id name NAME, or else the text NAME (in the dialog on top, if one shows)
 *   type NAME TEXT   put TEXT into the text field with the id name NAME
 *   back             press back
 *   wait             let the app run on a while (e.g. for the servers' answers), then show the screen
 *   quit
 * </pre>
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {

        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private int screens;
        private int toasts;

        @Test
        public void run() throws Exception {
            BackendServer backend = new BackendServer();
            backend.start();
            backend.setSystemProperties();
            ChatServer chat = new ChatServer();
            chat.start();
            System.setProperty("calroto.server.url", chat.getUrl());
            backend.setConversationListener((chatId, a, b) -> chat.createConversation(chatId, Arrays.asList("" + a, "" + b)));
            backend.setUnmatchListener((chatId, a, b) -> chat.deleteConversation(chatId));
            CloudMessaging.connect(backend, chat);
            CloudMessaging.refreshToken();

            File[] old = new File("target/screens").listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
            open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("me.pear"));
            settle(400);
            show();

            String given = System.getProperty("pear.commands", "");
            BufferedReader in = given.isEmpty() ? new BufferedReader(new InputStreamReader(System.in)) : null;
            List<String> commands = new ArrayList<>(Arrays.asList(given.split(";")));
            String line;
            while (!stack.isEmpty() && (line = in != null ? in.readLine() : commands.isEmpty() ? null : commands.remove(0)) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split("\\s+", 2);
                if (words[0].equals("quit")) {
                    break;
                }
                command(words[0], words.length > 1 ? words[1] : "");
                settle(words[0].equals("wait") ? 3000 : 400);
                show();
            }
            chat.stop();
            backend.stop();
        }

        private void command(String command, String argument) {
            Dialog dialog = dialog();
            View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
            String[] nameAndText = argument.split("\\s+", 2);
            View view = argument.isEmpty() ? null : find(root, command.equals("type") ? nameAndText[0] : argument);
            switch (command) {
                case "tap":
                    while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    if (view != null) {
                        view.performClick();
                        return;
                    }
                    break;
                case "type":
                    if (view instanceof TextView) {
                        ((TextView) view).setText(nameAndText.length > 1 ? nameAndText[1] : "");
                        return;
                    }
                    break;
                case "back":
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        top().onBackPressed();
                    }
                    return;
                case "wait":
                    return;
                default:
                    System.out.println("commands: tap NAME, type NAME TEXT, back, wait, quit");
                    return;
            }
            System.out.println("no view " + argument);
        }

        /** A view by its id name, or else by its text. */
        private View find(View root, String name) {
            int id = root.getResources().getIdentifier(name, "id", "me.pear");
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null && root.getResources().getIdentifier(name, "id", "android") != 0) {
                view = root.findViewById(root.getResources().getIdentifier(name, "id", "android"));
            }
            return view != null ? view : findText(root, name);
        }

        private View findText(View view, String text) {
            if (view instanceof TextView && visible(view) && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = findText(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** Runs the main looper, on a clock that moves with real time, until it has been quiet a while. */
        private void settle(long quiet) throws InterruptedException {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            long start = System.currentTimeMillis();
            long last = start;
            while (System.currentTimeMillis() - last < quiet && System.currentTimeMillis() - start < 15_000) {
                if (!looper.isIdle()) {
                    last = System.currentTimeMillis();
                }
                looper.idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    open(next);
                    last = System.currentTimeMillis();
                }
                for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                    if (controller.get().isFinishing()) {
                        boolean wasTop = controller == stack.peek();
                        stack.remove(controller);
                        if (wasTop) {
                            controller.pause().stop();
                        }
                        controller.destroy();
                        if (wasTop && !stack.isEmpty()) {
                            stack.peek().restart().resume();
                        }
                    }
                }
            }
        }

        private void open(Intent intent) {
            if (intent.getComponent() == null) {
                System.out.println("(leaves the app: " + intent + ")");
                return;
            }
            List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                cleared.addAll(stack);
            }
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) {
                below.pause();
            }
            try {
                stack.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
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
            File png = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
            System.out.println("== " + activity.getClass().getName() + "   (" + png + ")");
            print(decor, "  ");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            Dialog dialog = dialog();
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("  -- dialog");
                print(window, "    ");
                canvas.drawColor(0x99000000);
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  -- toast: " + ShadowToast.getTextOfLatestToast());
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
            if (view.getId() > 0 && (view instanceof TextView || view.isClickable())) {
                try {
                    id = "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
                } catch (RuntimeException generated) {
                    // an id made at run time has no name
                }
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                if (text.getText().length() > 0) {
                    System.out.println(indent + id + "\"" + text.getText() + "\"");
                } else if (view instanceof EditText) {
                    System.out.println(indent + id + "(" + text.getHint() + ")");
                }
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
            return view.isShown() && view.getGlobalVisibleRect(new Rect());
        }
    }
}
