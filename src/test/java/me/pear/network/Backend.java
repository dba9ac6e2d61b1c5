package me.pear.network;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import me.pear.data.AppCache;
import me.pear.network.actions.ComparisonActions;
import me.pear.network.actions.MatchesFetcher;
import me.pear.network.actions.UserRegistration;
import me.pear.network.actions.UserRepository;
import me.pear.network.callbacks.DataCallback;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.callbacks.SimpleErrorCallback;
import me.pear.network.models.comparisons.ComparisonResponse;
import me.pear.network.models.matches.Matches;
import me.pear.network.models.matches.MatchesResponse;
import me.pear.network.models.user.User;
import me.pear.network.status.NetworkError;
import okhttp3.ResponseBody;
import stubs.backend.BackendServer;

/**
 * Test helper: one backend stand-in per test sandbox, started on first use, with the app's settings
 * pointed at it (call server() before the app's first request), and a way to wait for the app's
 * callbacks, which Retrofit delivers on the main looper. The settings are system properties, which
 * all sandboxes of the JVM share (a test in another graphics mode runs in another sandbox, with its
 * own server), so each call points them at this sandbox's server again.
 */
public final class Backend {

    /**
     * One server per sandbox, shared by every test in it, so state left on it carries over between
     * tests.
     */
    private static BackendServer server;
    /**
     * Counts the addresses handed out in this sandbox, keeping each one unique on the shared
     * server.
     */
    private static int accounts;

    private Backend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            server = new BackendServer();
            try {
                server.start();
            } catch (IOException e) {
                // Wrapped unchecked so callers, including test field initializers, need no throws
                // clause.
                throw new IllegalStateException(e);
            }
        }
        server.setSystemProperties();
        return server;
    }

    /** An e-mail address that no account has yet; the stand-in names its user after it ("Ann 3"). */
    public static synchronized String newEmail(String name) {
        return name + "." + (++accounts) + "@mail.example";
    }

    /** Signs in through the app (the first time creates the account); the app then acts as this user. */
    public static User signIn(Context context, String email) {
        server();
        Result<ResponseBody> result = new Result<>();
        // Every helper account uses this one password, so signing in again with the same address
        // reaches the existing account.
        UserRegistration.registerUser(context, email, "secret", result);
        result.ok();
        // Returns the user the app cached on sign-in, not a fresh fetch.
        return AppCache.getUser(context);
    }

    /** A new user at the given spot, seeing users within 50 km; the app stays signed in as it. */
    public static User nearby(Context context, String name, double lat, double lng) {
        User user = signIn(context, newEmail(name));
        User place = new User();
        place.setLat(String.valueOf(lat));
        place.setLng(String.valueOf(lng));
        place.setSettingsMaxDistance(50);
        Result<User> updated = new Result<>();
        UserRepository.updateUser(context, place, updated);
        updated.ok();
        return user;
    }

    /** The signed-in user as the backend has it now. */
    public static User me(Context context) {
        Result<User> user = new Result<>();
        UserRepository.fetchUser(context, user);
        return user.ok();
    }

    /** The signed-in user chooses another in a pair. */
    public static void choose(Context context, User chosen) {
        Result<ComparisonResponse> next = new Result<>();
        ComparisonActions.selectMatch(context, chosen.getId(), next);
        next.ok();
    }

    /** The user chooses another in a pair; the app stays signed in as the user. */
    public static void choose(Context context, User user, User chosen) {
        signIn(context, user.getEmail());
        choose(context, chosen);
    }

    /** The signed-in user's matches. */
    public static Matches matches(Context context) {
        Result<MatchesResponse> result = new Result<>();
        MatchesFetcher.fetchMatches(context, result);
        return result.ok().getMatches();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 000 ms from the first check; a condition that already holds returns
        // without idling.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the backend");
            }
            // Runs the app's pending callbacks, then sleeps briefly so network threads can make
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what one of the app's network callbacks reports. */
    public static class Result<T> implements ResponseCallback<T>, DataCallback<T>, SimpleErrorCallback {
        /**
         * Volatile so a callback written on another thread is seen by the waiting test thread.
         */
        public volatile T value;
        public volatile NetworkError error;
        public volatile String message;
        private volatile boolean done;

        @Override
        public void onSuccess(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onSuccess() {
            // Calls without a body finish here, leaving value null; ok() then returns null, as for
            // Void results.
            done = true;
        }

        @Override
        public void onError(NetworkError networkError) {
            error = networkError;
            done = true;
        }

        @Override
        public void onMessage(String text) {
            message = text;
            done = true;
        }

        /**
         * Waits without judging the outcome, for tests that expect an error or a message.
         */
        public Result<T> await() {
            waitFor(() -> done);
            return this;
        }

        /** Waits, and fails unless the call succeeded. */
        public T ok() {
            await();
            // A server message counts as failure as well as a network error.
            if (error != null || message != null) {
                throw new AssertionError("backend call failed: " + error + " " + message);
            }
            return value;
        }
    }
}
