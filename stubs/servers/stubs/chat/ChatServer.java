package stubs.chat;

import com.calroto.transport.thrift.sync.Error;
import com.calroto.transport.thrift.sync.ErrorCode;
import com.calroto.transport.thrift.sync.Response;
import com.calroto.transport.thrift.sync.Session;
import com.calroto.transport.thrift.sync.Sync;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.IdentityTokens;

/**
 * Stand-in for the chat SDK's server (no product code). It serves the sync service of
 * src/main/thrift/sync.thrift as the SDK's TransportClient calls it: one HTTP POST to /sync per
 * call, thrift compact protocol both ways. It keeps real state: the app it serves (the app id that
 * LayerManager passes), the nonces it has handed out and not yet used, the sessions it has opened,
 * and the conversations that the backend stand-in tells it of. Identity tokens are checked with
 * stubs.IdentityTokens, under the key that the backend stand-in signs them with.
 */
public class ChatServer implements Sync.Iface {
    public static final String APP_ID = "layer:///apps/production/YOUR_LAYER_APP_ID";

    private final Set<String> nonces = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<String>> conversations = new HashMap<>();
    private final Sync.Processor<ChatServer> processor = new Sync.Processor<>(this);
    private HttpServer http;
    private ExecutorService threads;

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/sync", this::serve);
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
        conversations.put(conversationId, new ArrayList<>(participantUserIds));
    }

    /**
     * The backend stand-in deletes a conversation when its pair is unmatched.
     */
    public synchronized void deleteConversation(String conversationId) {
        conversations.remove(conversationId);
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

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer();
        server.start();
        System.out.println("Chat server stand-in at " + server.getUrl() + " (setting calroto.server.url)");
    }
}
