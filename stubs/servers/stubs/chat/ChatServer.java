// Stand-in for the chat SDK's server, which can't be had (see the class comment).
package stubs.chat;

import com.calroto.transport.thrift.sync.Error;
import com.calroto.transport.thrift.sync.ErrorCode;
import com.calroto.transport.thrift.sync.Event;
import com.calroto.transport.thrift.sync.EventType;
import com.calroto.transport.thrift.sync.Response;
import com.calroto.transport.thrift.sync.Session;
import com.calroto.transport.thrift.sync.Stream;
import com.calroto.transport.thrift.sync.Sync;
import com.calroto.transport.thrift.sync.SyncUserMutation;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.IdentityTokens;

/**
 * Stand-in for the chat SDK's server (no product code). It serves the sync service of
 * src/main/thrift/sync.thrift as the SDK's TransportClient calls it: one HTTP POST to /sync per
 * call, thrift compact protocol both ways. It keeps real state: the app it serves (the app id that
 * LayerManager passes), the nonces it has handed out and not yet used, the sessions it has opened,
 * and the conversations (streams) that the backend stand-in creates and deletes, each with its
 * members, events (members that joined, then the messages posted), mutations (the members' marks
 * of delivered and read) and the typing indicators of its members. Large message parts are kept as
 * content under /content/<id>: a resumable PUT upload and a GET download with ranges. For each
 * message posted, the push listener hears of a push to each other member. Identity tokens are
 * checked with stubs.IdentityTokens, under the key that the backend stand-in signs them with.
 */
public class ChatServer implements Sync.Iface {
    public static final String APP_ID = "layer:///apps/production/YOUR_LAYER_APP_ID";

    private final Set<String> nonces = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Conversation> conversations = new TreeMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Sync.Processor<ChatServer> processor = new Sync.Processor<>(this);
    private HttpServer http;
    private ExecutorService threads;
    private PushListener pushListener;

    /**
     * Receives the push that each message makes for each member but its sender: the member's user
     * id, the conversation's id (its Uri is layer:///conversations/<id>), and the title and text of
     * the sender's push payload.
     */
    public interface PushListener {
        void on(String userId, String conversationId, String title, String text);
    }

    private static class Conversation {
        final List<String> members;
        final List<Event> events = new ArrayList<>();
        final List<SyncUserMutation> mutations = new ArrayList<>();
        final Map<String, Boolean> typing = new HashMap<>();
        boolean deleted;

        Conversation(Collection<String> members) {
            this.members = new ArrayList<>(members);
        }
    }

    /**
     * A call's refusal, answered as its response.
     */
    private static class Refusal extends Exception {
        final Response response;

        Refusal(ErrorCode code, String message) {
            response = error(code, message);
        }
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/sync", this::serve);
        http.createContext("/content/", this::content);
        threads = Executors.newCachedThreadPool();
        http.setExecutor(threads);
        http.start();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    /**
     * The base URL for the setting calroto.server.url.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * The backend stand-in creates each chat conversation here, under the id it gives it, with the
     * backend user ids of its participants.
     */
    public synchronized void createConversation(String conversationId, Collection<String> participantUserIds) {
        Conversation conversation = new Conversation(participantUserIds);
        for (String member : participantUserIds) {
            append(conversationId, conversation, new Event().setType(EventType.MEMBER_ADDED).setMemberId(member)
                    .setClientIdBytes(bytes(UUID.randomUUID())));
        }
        conversations.put(conversationId, conversation);
    }

    /**
     * The backend stand-in deletes a conversation when its pair is unmatched: its events go, and it
     * answers as deleted.
     */
    public synchronized void deleteConversation(String conversationId) {
        Conversation conversation = conversations.get(conversationId);
        if (conversation == null) return;
        conversation.deleted = true;
        conversation.events.clear();
        conversation.mutations.clear();
    }

    public synchronized void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    private static Event append(String conversationId, Conversation conversation, Event event) {
        event.setConversationId(conversationId).setSequence(conversation.events.size() + 1).setSentAt(System.currentTimeMillis());
        conversation.events.add(event);
        return event;
    }

    /**
     * A large part's content: a PUT without a body, whose Content-Range names only the length, asks
     * how much is held (200 all of it, else 308 with the Range held); PUT with a body appends it at the offset
     * of its Content-Range (0 without); GET answers what is held, or the Range asked for.
     */
    private void content(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/content/".length());
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        byte[] body = readAll(exchange);
        byte[] reply = new byte[0];
        int status;
        synchronized (this) {
            byte[] held = contents.containsKey(id) ? contents.get(id) : new byte[0];
            if (exchange.getRequestMethod().equals("PUT") && range != null && range.startsWith("bytes */")) {
                status = held.length == Long.parseLong(range.substring(8)) ? 200 : 308;
                if (status == 308 && held.length > 0) exchange.getResponseHeaders().set("Range", "bytes=0-" + (held.length - 1));
            } else if (exchange.getRequestMethod().equals("PUT")) {
                int offset = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
                byte[] joined = Arrays.copyOf(held, offset + body.length);
                System.arraycopy(body, 0, joined, offset, body.length);
                contents.put(id, joined);
                status = 201;
            } else if (held.length == 0) {
                status = 404;
            } else {
                String asked = exchange.getRequestHeaders().getFirst("Range");
                int from = asked == null ? 0 : Integer.parseInt(asked.substring(6, asked.indexOf('-')));
                int to = asked == null ? held.length - 1 : Integer.parseInt(asked.substring(asked.indexOf('-') + 1));
                reply = Arrays.copyOfRange(held, from, to + 1);
                status = asked == null ? 200 : 206;
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) body.write(buffer, 0, n);
        return body.toByteArray();
    }

    private void serve(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int status = 200;
        try {
            TCompactProtocol protocol = new TCompactProtocol(new TIOStreamTransport(exchange.getRequestBody(), reply));
            processor.process(protocol, protocol);
        } catch (TException e) {
            status = 400;
            reply.reset();
            reply.write(String.valueOf(e.getMessage()).getBytes());
        }
        exchange.sendResponseHeaders(status, reply.size());
        try (OutputStream body = exchange.getResponseBody()) {
            reply.writeTo(body);
        }
    }

    private static Response error(ErrorCode code, String message) {
        return new Response().setError(new Error(code).setMessage(message));
    }

    private static Response unknownApp(String appId) {
        return APP_ID.equals(appId) ? null : error(ErrorCode.APP_NOT_FOUND, "No app " + appId);
    }

    @Override
    public Response connect(String appId) {
        Response refusal = unknownApp(appId);
        return refusal != null ? refusal : new Response();
    }

    @Override
    public synchronized Response getNonce(String appId) {
        Response refusal = unknownApp(appId);
        if (refusal != null) return refusal;
        String nonce = UUID.randomUUID().toString();
        nonces.add(nonce);
        return new Response().setNonce(nonce);
    }

    /**
     * A nonce serves one authentication: a second token for it finds it gone.
     */
    @Override
    public synchronized Response authenticate(String appId, String identityToken) {
        Response refusal = unknownApp(appId);
        if (refusal != null) return refusal;
        JsonObject claims;
        try {
            claims = IdentityTokens.verify(identityToken);
        } catch (RuntimeException e) {
            return error(ErrorCode.EIT_SIGNATURE_VERIFICATION_FAILED, e.getMessage());
        }
        for (String claim : new String[]{"prn", "nce", "exp"}) {
            if (!claims.has(claim)) return error(ErrorCode.EIT_CLAIM_NOT_FOUND, "The token has no " + claim);
        }
        if (claims.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) {
            return error(ErrorCode.EIT_EXPIRED, "The token has expired");
        }
        if (!nonces.remove(claims.get("nce").getAsString())) {
            return error(ErrorCode.EIT_NONCE_NOT_FOUND, "The token's nonce is not one this server handed out");
        }
        String userId = claims.get("prn").getAsString();
        String sessionToken = UUID.randomUUID().toString();
        sessions.put(sessionToken, userId);
        return new Response().setSession(new Session(sessionToken, userId));
    }

    @Override
    public synchronized Response deauthenticate(String sessionToken) {
        if (sessions.remove(sessionToken) == null) return error(ErrorCode.SESSION_NOT_FOUND, "No such session");
        return new Response();
    }

    private String user(String sessionToken) throws Refusal {
        String user = sessions.get(sessionToken);
        if (user == null) throw new Refusal(ErrorCode.SESSION_NOT_FOUND, "No such session");
        return user;
    }

    /**
     * A conversation of the session's user.
     */
    private Conversation conversation(String sessionToken, String conversationId) throws Refusal {
        String user = user(sessionToken);
        Conversation conversation = conversations.get(conversationId);
        if (conversation == null || !conversation.members.contains(user)) {
            throw new Refusal(ErrorCode.STREAM_NOT_FOUND, "No conversation " + conversationId);
        }
        if (conversation.deleted) throw new Refusal(ErrorCode.STREAM_DELETED, "Conversation " + conversationId + " is deleted");
        return conversation;
    }

    private static byte[] bytes(UUID id) {
        return ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
    }

    private static Stream stream(String conversationId, Conversation conversation) {
        return new Stream().setStreamIdBytes(bytes(UUID.fromString(conversationId)))
                .setConversationIds(Collections.singletonList(conversationId))
                .setLastSequence(conversation.events.size()).setLastMutationSequence(conversation.mutations.size());
    }

    private static <T> List<T> range(List<T> list, int from, int to) {
        return new ArrayList<>(list.subList(Math.min(Math.max(from, 1), list.size() + 1) - 1, Math.max(0, Math.min(to, list.size()))));
    }

    @Override
    public synchronized Response getStreams(String sessionToken, String cursor, int limit) {
        try {
            String user = user(sessionToken);
            Set<Stream> streams = new HashSet<>();
            for (Map.Entry<String, Conversation> entry : conversations.entrySet()) {
                Conversation conversation = entry.getValue();
                if (streams.size() == limit) break;
                if ((cursor == null || entry.getKey().compareTo(cursor) > 0) && !conversation.deleted && conversation.members.contains(user)) {
                    streams.add(stream(entry.getKey(), conversation));
                }
            }
            return new Response().setStreams(streams);
        } catch (Refusal refusal) {
            return refusal.response;
        }
    }

    @Override
    public synchronized Response getStream(String sessionToken, String streamId) {
        try {
            Conversation conversation = conversation(sessionToken, streamId);
            return new Response().setStream(stream(streamId, conversation).setMemberIds(new ArrayList<>(conversation.members)));
        } catch (Refusal refusal) {
            return refusal.response;
        }
    }

    @Override
    public synchronized Response getEvents(String sessionToken, String streamId, int fromSequence, int toSequence) {
        try {
            return new Response().setEvents(range(conversation(sessionToken, streamId).events, fromSequence, toSequence));
        } catch (Refusal refusal) {
            return refusal.response;
        }
    }

    /**
     * A posted event is a message of the session's user; one posted again under the same client id
     * stays as it was.
     */
    @Override
    public synchronized Response postEvents(String sessionToken, String streamId, List<Event> events, int fromSequence) {
        try {
            String user = user(sessionToken);
            Conversation conversation = conversation(sessionToken, streamId);
            List<Event> answer = fromSequence < 0 ? new ArrayList<Event>() : range(conversation.events, fromSequence + 1, Integer.MAX_VALUE);
            for (Event posted : events) {
                Event stored = null;
                for (Event event : conversation.events) {
                    if (Arrays.equals(event.getClientIdBytes(), posted.getClientIdBytes())) stored = event;
                }
                if (stored == null) {
                    stored = append(streamId, conversation, new Event(posted).setType(EventType.MESSAGE).setSenderId(user));
                    for (String member : conversation.members) {
                        if (!member.equals(user) && pushListener != null && stored.isSetPush()) {
                            pushListener.on(member, streamId, stored.getPush().getTitle(), stored.getPush().getText());
                        }
                    }
                }
                if (!answer.contains(stored)) answer.add(stored);
            }
            return new Response().setEvents(answer);
        } catch (Refusal refusal) {
            return refusal.response;
        }
    }

    @Override
    public synchronized Response getMutations(String sessionToken, String streamId, int fromSequence, int toSequence) {
        try {
            return new Response().setSyncUserMutations(new HashSet<>(range(conversation(sessionToken, streamId).mutations, fromSequence, toSequence)));
        } catch (Refusal refusal) {
            return refusal.response;
        }
    }

    @Override
    public synchronized Response postMutation(String sessionToken, SyncUserMutation mutation) {
        try {
            ByteBuffer id = ByteBuffer.wrap(mutation.getStreamIdBytes());
            Conversation conversation = conversation(sessionToken, new UUID(id.getLong(), id.getLong()).toString());
            conversation.mutations.add(new SyncUserMutation(mutation).setUserId(user(sessionToken)).setMutationSequence(conversation.mutations.size() + 1));
            return new Response();
        } catch (Refusal refusal) {
            return refusal.response;
        }
    }

    @Override
    public synchronized Response sendTypingIndicator(String sessionToken, String streamId, boolean started) {
        try {
            conversation(sessionToken, streamId).typing.put(user(sessionToken), started);
            return new Response();
        } catch (Refusal refusal) {
            return refusal.response;
        }
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer();
        server.start();
        System.out.println("Chat server stand-in at " + server.getUrl() + " (setting calroto.server.url)");
    }
}
