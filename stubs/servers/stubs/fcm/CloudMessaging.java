// Stand-in for Firebase Cloud Messaging's servers, which can't be had (see the class comment).
package stubs.fcm;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;
import stubs.chat.ChatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Firebase Cloud Messaging's servers (no product code): they deliver a data message
 * sent to a push token to the device that holds it. The device is the app under Robolectric in this
 * sandbox, whose token is the one FirebaseInstanceId (the stand-in in stubs/libraries) gives; a
 * message to it starts the app's service registered for com.google.firebase.MESSAGING_EVENT with the
 * message, and a new token starts the one registered for com.google.firebase.INSTANCE_ID_EVENT, as
 * the library does on a device. Messages to other tokens are for devices that aren't here. Services
 * start on the main looper, which the run turns; each hands its work to a thread of its own.
 * For stand-ins shared by several runs of the app (README, the servers command), keep() holds each
 * token's messages in the servers' process until the device of that token fetches them.
 */
public final class CloudMessaging {

    private static final List<Service> running = new ArrayList<>();
    private static Application device;
    private static int handled;
    private static Map<String, JsonArray> kept;

    private CloudMessaging() {
    }

    /**
     * The servers' pushes go to the devices: the backend's to the token it names, the chat
     * server's to the token that the backend holds for the member, with the sender's payload, the
     * keys that the chat SDK reads.
     */
    public static void connect(BackendServer backend, ChatServer chat) {
        backend.setPushListener((token, data) -> deliver("backend", token, data));
        chat.setPushListener((userId, conversationId, title, text) ->
                deliver("chat", backend.pushToken(Integer.parseInt(userId)), chatPush(conversationId, title, text)));
    }

    /**
     * The servers' pushes wait for their devices, which run elsewhere: GET on the URL answered,
     * with ?token=, hands over (as a JSON array of {from, data}) and forgets the token's messages.
     */
    public static String keep(BackendServer backend, ChatServer chat) throws IOException {
        kept = new HashMap<>();
        connect(backend, chat);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/pushes", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            JsonArray pushes;
            synchronized (kept) {
                pushes = query != null && query.startsWith("token=") ? kept.remove(query.substring(6)) : null;
            }
            byte[] body = (pushes != null ? pushes : new JsonArray()).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/pushes";
    }

    /** This device fetches the messages kept for its token at keep()'s URL, and each is delivered as send() does. */
    public static void fetch(String url) throws IOException {
        String token = FirebaseInstanceId.getInstance().getToken();
        JsonArray pushes;
        try (InputStream in = new URL(url + "?token=" + token).openStream()) {
            pushes = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        }
        for (JsonElement push : pushes) {
            Map<String, String> data = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : push.getAsJsonObject().getAsJsonObject("data").entrySet()) {
                data.put(entry.getKey(), entry.getValue().isJsonNull() ? null : entry.getValue().getAsString());
            }
            send(push.getAsJsonObject().get("from").getAsString(), token, data);
        }
    }

    private static void deliver(String from, String token, Map<String, String> data) {
        if (kept == null) {
            send(from, token, data);
        } else if (token != null) {
            JsonObject push = new JsonObject();
            push.addProperty("from", from);
            JsonObject fields = new JsonObject();
            data.forEach(fields::addProperty);
            push.add("data", fields);
            synchronized (kept) {
                kept.computeIfAbsent(token, t -> new JsonArray()).add(push);
            }
        }
    }

    /** The data of the chat server's push of a message. */
    public static Map<String, String> chatPush(String conversationId, String title, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("layer-push-title", title);
        data.put("layer-push-text", text);
        data.put("layer-conversation-id", "layer:///conversations/" + conversationId);
        return data;
    }

    /** Delivers a data message to the device of the token. */
    public static void send(String from, String token, Map<String, String> data) {
        if (token == null || !token.equals(FirebaseInstanceId.getInstance().getToken())) {
            return;
        }
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", from);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        start(intent);
    }

    /** The device tells the app that it has a token (as a new install does on its first start). */
    public static void refreshToken() {
        start(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
    }

    /** How many messages and new tokens the app on this device has handled so far. */
    public static synchronized int handled() {
        device();
        for (Iterator<Service> it = running.iterator(); it.hasNext(); ) {
            if (shadowOf(it.next()).isStoppedBySelf()) {
                it.remove();
                handled++;
            }
        }
        return handled;
    }

    /** The app of this run (each test starts a new one, with nothing handled yet). */
    private static synchronized Application device() {
        if (RuntimeEnvironment.getApplication() != device) {
            device = RuntimeEnvironment.getApplication();
            running.clear();
            handled = 0;
        }
        return device;
    }

    private static void start(Intent intent) {
        Application app = device();
        new Handler(Looper.getMainLooper()).post(() -> {
            intent.setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
                Service service;
                try {
                    service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                synchronized (CloudMessaging.class) {
                    running.add(service);
                }
                service.onStartCommand(intent, 0, 1);
            }
        });
    }
}
