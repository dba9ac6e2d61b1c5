/*
 * Stand-in for the app's backend, which can't be had: its REST API under /api/v1/ (sessions, OAuth,
 * the user, comparisons, matches, conversations, images, identity tokens, the version check), the
 * ActionCable websocket at /cable, the image storage under /uploads and the helpdesk's
 * /api/v2/tickets.json, all on one okhttp3 MockWebServer on 127.0.0.1 and a free port. It keeps its
 * state in memory and answers from what it was sent.
 *
 * Its own rules: a user is created by the first sign-in with an e-mail (its name taken from the
 * e-mail) or with an OAuth token; a match forms when two users have each chosen the other, and it
 * expires MATCH_LIFETIME seconds later unless it has a conversation by then. Its pushes (a new match,
 * a new conversation, an admin message) go to the push listener for the push token that the user's
 * app sent.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import stubs.IdentityTokens;

public class BackendServer {

    /** Receives a chat conversation id and the backend ids of its two users. */
    public interface ConversationListener {
        void on(String chatConversationId, int userId, int otherUserId);
    }

    /** Receives each push, for the device of a push token: its data (body, title, id, name, image, type). */
    public interface PushListener {
        void on(String token, Map<String, String> data);
    }

    /** Seconds a new match waits for its first message. */
    public static final long MATCH_LIFETIME = 24 * 60 * 60;

    private static final String CHANNEL = "{\"channel\":\"NotificationChannel\"}";
    private static final Set<String> SERVER_OWNED = new HashSet<>(Arrays.asList("id", "email", "password",
            "images", "profile_picture_url", "small_profile_picture_url", "distance"));
    private static final Set<String> PRIVATE = new HashSet<>(Arrays.asList("email", "android_push_notification_token",
            "settings_min_age", "settings_max_age", "settings_max_distance", "settings_distance_unit",
            "send_push_notification_for_new_message", "send_push_notification_for_new_matches",
            "send_push_notification_for_system_messages"));
    private static final Pattern ID_PATH = Pattern.compile("users/me/(select_match|reject_match|images|conversations)/([^/]+)");

    private static class Account {
        int id;
        String email;
        String password;
        String oauth;
        String birthday;
        JsonObject profile = new JsonObject();
        Set<Integer> chosen = new HashSet<>();
        Set<Integer> passed = new HashSet<>();
    }

    private static class Match {
        int a;
        int b;
        long createdAt;
        Conversation conversation;

        int other(int id) {
            return id == a ? b : a;
        }
    }

    private static class Conversation {
        int id;
        String chatId;
        String lastMessage;
        Long lastMessageAt;
        Set<Integer> readBy = new HashSet<>();
    }

    private static class Image {
        int id;
        int userId;
        String key;
        String url;
        int position;
        boolean profile;
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<Integer, Account> users = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final List<Match> matches = new ArrayList<>();
    private final Set<String> unmatched = new HashSet<>();
    private final Map<Integer, Image> images = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, JsonObject> blockedVersions = new HashMap<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    private final Map<Integer, List<WebSocket>> subscribers = new HashMap<>();
    private final String uploadSecret = UUID.randomUUID().toString();
    private int nextId = 1;
    private ConversationListener conversationListener;
    private ConversationListener unmatchListener;
    private PushListener pushListener;

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (BackendServer.this) {
                    try {
                        return route(request);
                    } catch (RuntimeException e) {
                        return json(400, error(String.valueOf(e.getMessage())));
                    }
                }
            }
        });
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public String apiUrl() {
        return server.url("/api/v1/").toString();
    }

    public String helpdeskUrl() {
        return server.url("/api/v2/tickets.json").toString();
    }

    public String websocketUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/cable";
    }

    /** Points the app's settings (pear.api.url, pear.helpdesk.url, pear.websocket.url and .origin) here. */
    public void setSystemProperties() {
        System.setProperty("pear.api.url", apiUrl());
        System.setProperty("pear.helpdesk.url", helpdeskUrl());
        System.setProperty("pear.websocket.url", websocketUrl());
        System.setProperty("pear.websocket.origin", server.url("/").toString());
    }

    /** Called with each conversation that is created. */
    public synchronized void setConversationListener(ConversationListener listener) {
        conversationListener = listener;
    }

    /** Called with the conversation of each match that ends (an unmatch or a deleted account). */
    public synchronized void setUnmatchListener(ConversationListener listener) {
        unmatchListener = listener;
    }

    /** Called with each push to a user's device: a new match, a new conversation, an admin message. */
    public synchronized void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    /** The push token that the user's app last sent, or null. */
    public synchronized String pushToken(int userId) {
        Account account = users.get(userId);
        return account == null ? null : string(account.profile, "android_push_notification_token");
    }

    /** An admin message to the user, pushed unless the user turned system messages off. */
    public synchronized void sendAdminMessage(int userId, String title, String body) {
        Account account = users.get(userId);
        if (account != null && "true".equals(string(account.profile, "send_push_notification_for_system_messages"))) {
            sendPush(account, "ADMINMESSAGE", title, body, null);
        }
    }

    /** The version check answers this version (as the app sends it, e.g. "1.0.3 (2301)") as not valid. */
    public synchronized void blockVersion(String version, String status, String message, String link) {
        JsonObject answer = new JsonObject();
        answer.addProperty("valid", false);
        answer.addProperty("type", status);
        answer.addProperty("message", message);
        answer.addProperty("link", link);
        blockedVersions.put(version, answer);
    }

    public synchronized void allowVersion(String version) {
        blockedVersions.remove(version);
    }

    /** Whether a websocket of this user has subscribed to its notifications. */
    public synchronized boolean isSubscribed(int userId) {
        return !subscribers.getOrDefault(userId, new ArrayList<>()).isEmpty();
    }

    /** The helpdesk tickets received so far. */
    public synchronized List<JsonObject> tickets() {
        return new ArrayList<>(tickets);
    }

    public int requestCount() {
        return server.getRequestCount();
    }

    private MockResponse route(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        if (path.equals("/cable")) {
            return cable(request);
        } else if (path.equals("/uploads") && method.equals("POST")) {
            return upload(request);
        } else if (path.startsWith("/uploads/") && method.equals("GET")) {
            return download(path.substring(1));
        } else if (path.equals("/api/v2/tickets.json") && method.equals("POST")) {
            return ticket(request);
        } else if (!path.startsWith("/api/v1/")) {
            return json(404, new JsonObject());
        }
        String route = method + " " + path.substring("/api/v1/".length());
        JsonObject body = body(request);
        switch (route) {
            case "POST sessions":
                return session(object(body, "user"));
            case "POST oauths":
                return oauth(object(body, "oauth"), string(body, "android_push_notification_token"));
            case "GET check-if-blacklisted-version":
                JsonObject blocked = blockedVersions.get(url.queryParameter("version"));
                return json(200, blocked != null ? blocked : property("valid", true));
            default:
                break;
        }
        Account me = authorize(request.getHeader("Authorization"));
        if (me == null) {
            return json(401, error("Not signed in"));
        }
        switch (route) {
            case "GET users/me":
                return json(200, user(me, me));
            case "PATCH users/me":
                for (Map.Entry<String, JsonElement> field : object(body, "user").entrySet()) {
                    if (!SERVER_OWNED.contains(field.getKey())) {
                        me.profile.add(field.getKey(), field.getValue());
                    }
                }
                return json(200, user(me, me));
            case "DELETE users/me":
                deleteAccount(me);
                return json(200, new JsonObject());
            case "GET users/me/matches":
                return json(200, property("matches", matches(me)));
            case "GET users/me/match_pair":
                return json(200, pair(me));
            case "POST users/me/conversations":
                return createConversation(me, object(body, "conversation"));
            case "POST users/me/unmatched_users":
                JsonObject unmatch = object(body, "unmatched_user");
                Account other = users.get(integer(unmatch, "unmatched_user_id"));
                if (other != null) {
                    unmatched.add(pairKey(me.id, other.id));
                    endMatch(me, other);
                }
                return json(other != null ? 200 : 404, new JsonObject());
            case "POST users/me/reported_users":
                Account reported = users.get(integer(object(body, "reported_user"), "reported_user_id"));
                if (reported != null) {
                    me.passed.add(reported.id);
                }
                return json(reported != null ? 200 : 404, new JsonObject());
            case "POST users/me/images":
                return createImages(me, body.has("images") ? body.get("images").getAsInt() : 1);
            case "GET users/me/layer_identity_token":
                String nonce = url.queryParameter("user[nonce]");
                if (nonce == null) {
                    return json(422, error("A nonce is required"));
                }
                long expiresAt = now() + 3600;
                JsonObject token = new JsonObject();
                token.addProperty("layer_identity_token", IdentityTokens.sign(String.valueOf(me.id), nonce, expiresAt));
                token.addProperty("layer_identity_token_expires_at", iso(expiresAt));
                return json(200, property("user", token));
            default:
                break;
        }
        Matcher m = ID_PATH.matcher(route.substring(route.indexOf(' ') + 1));
        if (m.matches()) {
            String id = m.group(2);
            switch (method + " " + m.group(1)) {
                case "POST select_match":
                case "POST reject_match":
                    Account chosen = users.get(Integer.valueOf(id));
                    if (chosen == null || chosen == me) {
                        return json(404, error("No such user"));
                    }
                    if (m.group(1).equals("reject_match")) {
                        me.passed.add(chosen.id);
                    } else {
                        choose(me, chosen);
                    }
                    return json(200, pair(me));
                case "PATCH conversations":
                    return updateConversation(me, id, object(body, "conversation"));
                case "PATCH images":
                case "DELETE images":
                    Image image = images.get(Integer.valueOf(id));
                    if (image == null || image.userId != me.id) {
                        return json(404, new JsonObject());
                    }
                    if (method.equals("DELETE")) {
                        images.remove(image.id);
                        files.remove(image.key);
                    } else {
                        updateImage(me, image, object(body, "image"));
                    }
                    return json(200, new JsonObject());
                default:
                    break;
            }
        }
        return json(404, new JsonObject());
    }

    // --- accounts

    private MockResponse session(JsonObject credentials) {
        String email = string(credentials, "email");
        String password = string(credentials, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return json(422, error("E-mail and password are required"));
        }
        Account account = null;
        for (Account each : users.values()) {
            if (email.equalsIgnoreCase(each.email)) {
                account = each;
            }
        }
        if (account != null && !account.password.equals(password)) {
            return json(401, error("Wrong e-mail or password"));
        }
        boolean created = account == null;
        if (created) {
            account = newAccount();
            account.email = email;
            account.password = password;
            account.profile.addProperty("name", nameOf(email));
        }
        return signedIn(account, string(credentials, "android_push_notification_token"), created);
    }

    private MockResponse oauth(JsonObject oauth, String pushToken) {
        String provider = string(oauth, "provider");
        String token = string(oauth, "token");
        if (provider == null || token == null || token.isEmpty()) {
            return json(422, error("Provider and token are required"));
        }
        Account account = null;
        for (Account each : users.values()) {
            if ((provider + ":" + token).equals(each.oauth)) {
                account = each;
            }
        }
        boolean created = account == null;
        if (created) {
            account = newAccount();
            account.oauth = provider + ":" + token;
        }
        if (string(oauth, "gender") != null) {
            account.profile.addProperty("gender", string(oauth, "gender"));
        }
        if (string(oauth, "birthday") != null) {
            account.birthday = string(oauth, "birthday");
        }
        return signedIn(account, pushToken, created);
    }

    private Account newAccount() {
        Account account = new Account();
        account.id = nextId++;
        account.profile.addProperty("is_visible", true);
        users.put(account.id, account);
        return account;
    }

    private MockResponse signedIn(Account account, String pushToken, boolean created) {
        if (pushToken != null && !pushToken.isEmpty()) {
            account.profile.addProperty("android_push_notification_token", pushToken);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return json(created ? 201 : 200, user(account, account)).setHeader("AUTH-TOKEN", token);
    }

    private Account authorize(String header) {
        String prefix = "Token token=";
        return header != null && header.startsWith(prefix) ? tokens.get(header.substring(prefix.length())) : null;
    }

    private void deleteAccount(Account me) {
        for (Match match : new ArrayList<>(matches)) {
            if (match.a == me.id || match.b == me.id) {
                endMatch(me, users.get(match.other(me.id)));
            }
        }
        tokens.values().removeIf(account -> account == me);
        for (Iterator<Image> it = images.values().iterator(); it.hasNext(); ) {
            Image image = it.next();
            if (image.userId == me.id) {
                files.remove(image.key);
                it.remove();
            }
        }
        users.remove(me.id);
    }

    /** The user as the viewer may see it: private settings only for the user itself, distance for others. */
    private JsonObject user(Account account, Account viewer) {
        JsonObject json = account.profile.deepCopy();
        if (account != viewer) {
            for (String key : PRIVATE) {
                json.remove(key);
            }
        } else {
            json.addProperty("email", account.email);
        }
        json.addProperty("id", account.id);
        Integer age = age(account);
        if (age != null) {
            json.addProperty("age", age);
        }
        if (account != viewer && distance(viewer, account) != null) {
            json.addProperty("distance", String.valueOf(Math.round(distance(viewer, account))));
        }
        JsonArray list = new JsonArray();
        String profileUrl = null;
        for (Image image : imagesOf(account)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", image.id);
            item.addProperty("url", image.url);
            list.add(item);
            if (profileUrl == null || image.profile) {
                profileUrl = image.url;
            }
        }
        json.add("images", list);
        json.addProperty("profile_picture_url", profileUrl);
        json.addProperty("small_profile_picture_url", profileUrl);
        return json;
    }

    private static String nameOf(String email) {
        StringBuilder name = new StringBuilder();
        for (String word : email.substring(0, Math.max(email.indexOf('@'), 0)).split("[._-]+")) {
            if (!word.isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return name.length() > 0 ? name.toString() : email;
    }

    private static Integer age(Account account) {
        if (account.birthday == null) {
            JsonElement age = account.profile.get("age");
            return age == null || age.isJsonNull() ? null : age.getAsInt();
        }
        for (String format : new String[]{"dd-MM-yyyy", "MM/dd/yyyy"}) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setLenient(false);
                java.util.Calendar born = java.util.Calendar.getInstance();
                born.setTime(parser.parse(account.birthday));
                java.util.Calendar today = java.util.Calendar.getInstance();
                int years = today.get(java.util.Calendar.YEAR) - born.get(java.util.Calendar.YEAR);
                boolean beforeBirthday = today.get(java.util.Calendar.MONTH) < born.get(java.util.Calendar.MONTH)
                        || today.get(java.util.Calendar.MONTH) == born.get(java.util.Calendar.MONTH)
                        && today.get(java.util.Calendar.DAY_OF_MONTH) < born.get(java.util.Calendar.DAY_OF_MONTH);
                return beforeBirthday ? years - 1 : years;
            } catch (java.text.ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** Distance in the viewer's unit (km unless "mi"), or null when either position is unknown. */
    private static Double distance(Account viewer, Account other) {
        Double lat1 = number(viewer.profile, "lat");
        Double lng1 = number(viewer.profile, "lng");
        Double lat2 = number(other.profile, "lat");
        Double lng2 = number(other.profile, "lng");
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
            return null;
        }
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        double km = 2 * 6371 * Math.asin(Math.sqrt(h));
        return "mi".equals(string(viewer.profile, "settings_distance_unit")) ? km / 1.609344 : km;
    }

    // --- comparisons and matches

    /** The next two users the caller hasn't chosen, passed, reported, unmatched or matched, within its settings. */
    private JsonObject pair(Account me) {
        JsonArray pair = new JsonArray();
        for (Account other : users.values()) {
            if (pair.size() < 2 && other != me && !me.chosen.contains(other.id) && !me.passed.contains(other.id)
                    && !unmatched.contains(pairKey(me.id, other.id)) && match(me.id, other.id) == null
                    && fitsSettings(me, other)) {
                pair.add(user(other, me));
            }
        }
        return property("match_pair", pair);
    }

    private boolean fitsSettings(Account me, Account other) {
        JsonElement visible = other.profile.get("is_visible");
        if (visible != null && !visible.isJsonNull() && !visible.getAsBoolean()) {
            return false;
        }
        Integer age = age(other);
        Double minAge = number(me.profile, "settings_min_age");
        Double maxAge = number(me.profile, "settings_max_age");
        Double maxDistance = number(me.profile, "settings_max_distance");
        Double distance = distance(me, other);
        return (age == null || ((minAge == null || age >= minAge) && (maxAge == null || age <= maxAge)))
                && (maxDistance == null || number(me.profile, "lat") == null || (distance != null && distance <= maxDistance));
    }

    private void choose(Account me, Account chosen) {
        me.chosen.add(chosen.id);
        if (chosen.chosen.contains(me.id) && match(me.id, chosen.id) == null && !unmatched.contains(pairKey(me.id, chosen.id))) {
            Match match = new Match();
            match.a = me.id;
            match.b = chosen.id;
            match.createdAt = now();
            matches.add(match);
            push(me.id, "matchChanged", null);
            push(chosen.id, "matchChanged", null);
            sendPush(me, "NEWMATCH", "New match", "You and " + string(chosen.profile, "name") + " chose each other", chosen);
            sendPush(chosen, "NEWMATCH", "New match", "You and " + string(me.profile, "name") + " chose each other", me);
        }
    }

    /** The live match of two users: one with a conversation, or one still within its lifetime. */
    private Match match(int userId, int otherId) {
        for (Match match : matches) {
            if ((match.a == userId && match.b == otherId || match.a == otherId && match.b == userId)
                    && (match.conversation != null || now() < match.createdAt + MATCH_LIFETIME)) {
                return match;
            }
        }
        return null;
    }

    private JsonObject matches(Account me) {
        JsonArray stable = new JsonArray();
        JsonArray expiring = new JsonArray();
        int stableUnread = 0;
        for (Match match : matches) {
            Account other = users.get(match.other(me.id));
            if ((match.a != me.id && match.b != me.id) || match(match.a, match.b) != match) {
                continue;
            }
            JsonObject json = new JsonObject();
            json.add("user", user(other, me));
            json.addProperty("user_match_date", match.createdAt);
            json.addProperty("is_new", match.conversation == null);
            if (match.conversation != null) {
                json.add("conversation", conversation(match.conversation, me));
                json.addProperty("conversation_id", match.conversation.id);
                json.addProperty("last_message_at", match.conversation.lastMessageAt);
                stableUnread += match.conversation.readBy.contains(me.id) ? 0 : 1;
                stable.add(json);
            } else {
                json.addProperty("expiration_duration", String.valueOf(MATCH_LIFETIME));
                json.addProperty("expires_at", iso(match.createdAt + MATCH_LIFETIME));
                json.addProperty("remaining_time", String.valueOf(match.createdAt + MATCH_LIFETIME - now()));
                expiring.add(json);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("expiring_unread_count", 0);
        json.addProperty("stable_unread_count", stableUnread);
        json.add("stable", stable);
        json.add("expiring", expiring);
        return json;
    }

    private void endMatch(Account me, Account other) {
        Match match = match(me.id, other.id);
        if (match == null) {
            return;
        }
        matches.remove(match);
        if (match.conversation != null && unmatchListener != null) {
            unmatchListener.on(match.conversation.chatId, me.id, other.id);
        }
        push(other.id, "unMatchedUser", me);
    }

    // --- conversations

    private MockResponse createConversation(Account me, JsonObject request) {
        Integer otherId = integer(request, "user_id");
        Match match = otherId == null ? null : match(me.id, otherId);
        if (match == null) {
            return json(422, error("There is no match with this user"));
        }
        boolean created = match.conversation == null;
        if (created) {
            match.conversation = new Conversation();
            match.conversation.id = nextId++;
            match.conversation.chatId = UUID.randomUUID().toString();
            if (conversationListener != null) {
                conversationListener.on(match.conversation.chatId, me.id, otherId);
            }
        }
        newMessage(me, match, string(request, "hello_message"));
        push(otherId, created ? "newConversation" : "newMessage", me);
        if (created) {
            sendPush(users.get(otherId), "NEWCONVERSATION", string(me.profile, "name"), string(request, "hello_message"), me);
        }
        return json(created ? 201 : 200, conversation(match.conversation, me));
    }

    private MockResponse updateConversation(Account me, String chatId, JsonObject request) {
        for (Match match : matches) {
            if (match.conversation != null && match.conversation.chatId.equals(chatId) && (match.a == me.id || match.b == me.id)) {
                if (request.has("hello_message")) {
                    newMessage(me, match, string(request, "hello_message"));
                    push(match.other(me.id), "newMessage", me);
                } else if (request.has("read") && request.get("read").getAsBoolean()) {
                    match.conversation.readBy.add(me.id);
                }
                return json(200, conversation(match.conversation, me));
            }
        }
        return json(404, new JsonObject());
    }

    private void newMessage(Account me, Match match, String text) {
        match.conversation.lastMessage = text;
        match.conversation.lastMessageAt = now();
        match.conversation.readBy.clear();
        match.conversation.readBy.add(me.id);
    }

    private JsonObject conversation(Conversation conversation, Account viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", conversation.id);
        json.addProperty("last_message", conversation.lastMessage);
        json.addProperty("last_message_at", conversation.lastMessageAt);
        json.addProperty("isRead", conversation.readBy.contains(viewer.id));
        json.addProperty("layer_conversation_id", conversation.chatId);
        return json;
    }

    // --- images and their storage

    private MockResponse createImages(Account me, int count) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < count; i++) {
            Image image = new Image();
            image.id = nextId++;
            image.userId = me.id;
            image.key = "uploads/" + image.id + ".jpg";
            images.put(image.id, image);
            String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).format(new Date());
            // A real browser-upload policy is a base64 JSON document with an expiration and
            // conditions, signed with a SigV4 key derived from the secret, date, region and
            // service; here the policy holds only the key, its signature is one hex HMAC under
            // this server's random secret, and the upload checks no date, credential or algorithm
            // field.
            String policy = Base64.getEncoder().encodeToString(property("key", image.key).toString().getBytes(StandardCharsets.UTF_8));
            JsonObject form = new JsonObject();
            form.addProperty("acl", "public-read");
            form.addProperty("Content-Type", "image/jpeg");
            form.addProperty("key", image.key);
            form.addProperty("policy", policy);
            form.addProperty("success_action_status", "201");
            form.addProperty("x-amz-algorithm", "AWS4-HMAC-SHA256");
            form.addProperty("x-amz-credential", "backend-stand-in/" + date.substring(0, 8));
            form.addProperty("x-amz-date", date);
            form.addProperty("x-amz-signature", sign(policy));
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(image.id));
            item.addProperty("image_host", server.url("/").toString());
            item.addProperty("image_upload_url", server.url("/uploads").toString());
            item.add("image_form_data", form);
            list.add(item);
        }
        return json(201, property("images", list));
    }

    /** A multipart POST as the storage takes it: the signed policy names the key the file is stored under. */
    private MockResponse upload(RecordedRequest request) {
        // The object storage ignores form fields that come after the file part; here parts are
        // gathered by name whatever their order.
        Map<String, byte[]> parts = multipart(request);
        String policy = parts.containsKey("policy") ? new String(parts.get("policy"), StandardCharsets.UTF_8) : "";
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "";
        String signature = parts.containsKey("x-amz-signature") ? new String(parts.get("x-amz-signature"), StandardCharsets.UTF_8) : "";
        boolean signed;
        try {
            // The storage would also reject an expired policy or fields that break its conditions,
            // such as acl or Content-Type; here only the signature and the key are compared.
            signed = signature.equals(sign(policy)) && key.equals(string(new JsonParser()
                    .parse(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject(), "key"));
        } catch (RuntimeException e) {
            signed = false;
        }
        if (!signed || !parts.containsKey("file")) {
            return new MockResponse().setResponseCode(403).setBody("<Error><Code>AccessDenied</Code></Error>");
        }
        files.put(key, parts.get("file"));
        fileTypes.put(key, parts.containsKey("Content-Type") ? new String(parts.get("Content-Type"), StandardCharsets.UTF_8) : "application/octet-stream");
        String location = server.url("/" + key).toString();
        // The storage answers 204 unless success_action_status asks for 200 or 201, and its 201
        // body also carries Bucket and ETag; here the answer is always 201 with Location and Key,
        // and that field is never read.
        return new MockResponse().setResponseCode(201).setHeader("Location", location)
                .setBody("<PostResponse><Location>" + location + "</Location><Key>" + key + "</Key></PostResponse>");
    }

    private MockResponse download(String key) {
        byte[] file = files.get(key);
        if (file == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", fileTypes.get(key)).setBody(new Buffer().write(file));
    }

    private void updateImage(Account me, Image image, JsonObject update) {
        if (update.has("url")) {
            image.url = string(update, "url");
        }
        if (update.has("position")) {
            image.position = update.get("position").getAsInt();
        }
        if ("1".equals(string(update, "is_profile"))) {
            for (Image each : images.values()) {
                each.profile = each.userId == me.id && each == image;
            }
        }
    }

    private List<Image> imagesOf(Account account) {
        List<Image> list = new ArrayList<>();
        for (Image image : images.values()) {
            if (image.userId == account.id && image.url != null) {
                list.add(image);
            }
        }
        list.sort((x, y) -> x.position != y.position ? Integer.compare(x.position, y.position) : Integer.compare(x.id, y.id));
        return list;
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(uploadSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(policy.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The named parts of a multipart/form-data body. */
    private static Map<String, byte[]> multipart(RecordedRequest request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = request.getHeader("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char and back, so binary parts survive the split.
        String body = new String(request.getBody().readByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(type.substring(at + "boundary=".length()).replace("\"", "")))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd >= 0 && name.find() && name.start() < headersEnd) {
                String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    // --- helpdesk

    private MockResponse ticket(RecordedRequest request) {
        String auth = request.getHeader("Authorization");
        // Any Basic credentials are accepted here, where the helpdesk API checks them and answers
        // 401 for wrong ones.
        if (auth == null || !auth.startsWith("Basic ")) {
            return json(401, error("Couldn't authenticate you"));
        }
        JsonObject ticket = object(body(request), "ticket");
        ticket.addProperty("id", nextId++);
        tickets.add(ticket);
        return json(201, property("ticket", ticket));
    }

    // --- websocket (ActionCable)

    private MockResponse cable(RecordedRequest request) {
        Account account = tokens.get(request.getHeader("token"));
        if (account == null) {
            return new MockResponse().setResponseCode(401);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // An ActionCable server also sends a ping frame every few seconds once connected;
                // this one sends none.
                webSocket.send("{\"type\":\"welcome\"}");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject command = new JsonParser().parse(text).getAsJsonObject();
                // ActionCable also acts on unsubscribe commands; here every command but this
                // subscribe is ignored, so a socket stays among the subscribers until it closes or
                // fails.
                if ("subscribe".equals(string(command, "command")) && CHANNEL.equals(string(command, "identifier"))) {
                    synchronized (BackendServer.this) {
                        subscribers.computeIfAbsent(account.id, id -> new ArrayList<>()).add(webSocket);
                    }
                    JsonObject confirm = property("identifier", CHANNEL);
                    confirm.addProperty("type", "confirm_subscription");
                    webSocket.send(confirm.toString());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                onFailure(webSocket, null, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (BackendServer.this) {
                    subscribers.getOrDefault(account.id, new ArrayList<>()).remove(webSocket);
                }
            }
        });
    }

    /** Sends a notification frame to the user's subscribed sockets; about names the other user. */
    private void push(int userId, String category, Account about) {
        JsonObject message = property("category", category);
        if (about != null) {
            JsonObject data = property("id", String.valueOf(about.id));
            String name = string(about.profile, "name");
            data.addProperty("name", name != null ? name : "");
            message.add("custom_data", data);
        }
        JsonObject frame = property("identifier", CHANNEL);
        frame.addProperty("message", message.toString());
        for (WebSocket socket : subscribers.getOrDefault(userId, new ArrayList<>())) {
            socket.send(frame.toString());
        }
    }

    /**
     * Hands a push to the listener for the user's push token, if the user has one. New-match and
     * new-conversation pushes go out whatever the user's settings: the app shows them as they say.
     */
    private void sendPush(Account to, String type, String title, String body, Account about) {
        String token = string(to.profile, "android_push_notification_token");
        if (pushListener == null || token == null || token.isEmpty()) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", title);
        data.put("body", body);
        if (about != null) {
            data.put("id", String.valueOf(about.id));
            data.put("name", string(about.profile, "name"));
            data.put("image", string(user(about, to), "profile_picture_url"));
        }
        data.values().removeIf(value -> value == null);
        pushListener.on(token, data);
    }

    // --- JSON helpers

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    private static JsonObject body(RecordedRequest request) {
        try {
            JsonElement json = new JsonParser().parse(request.getBody().readUtf8());
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject object(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value instanceof JsonNull ? null : value.getAsString();
    }

    private static Integer integer(JsonObject json, String name) {
        try {
            return json.has(name) ? json.get(name).getAsInt() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Double number(JsonObject json, String name) {
        try {
            return json.has(name) && !json.get(name).isJsonNull() ? Double.valueOf(json.get(name).getAsString()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject property(String name, Object value) {
        JsonObject json = new JsonObject();
        if (value instanceof JsonElement) {
            json.add(name, (JsonElement) value);
        } else if (value instanceof Boolean) {
            json.addProperty(name, (Boolean) value);
        } else {
            json.addProperty(name, String.valueOf(value));
        }
        return json;
    }

    private static JsonObject error(String message) {
        return property("error", property("message", message));
    }

    private static String pairKey(int a, int b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String iso(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        System.out.println("pear.api.url=" + backend.apiUrl());
        System.out.println("pear.helpdesk.url=" + backend.helpdeskUrl());
        System.out.println("pear.websocket.url=" + backend.websocketUrl());
        System.out.println("pear.websocket.origin=" + backend.server.url("/"));
        Thread.currentThread().join();
    }
}
