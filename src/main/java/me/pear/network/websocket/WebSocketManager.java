/*
 * Opens one WebSocket to an endpoint taken from a system property, authenticated by a token
 * header, and subscribes to a notification channel as soon as it connects. Each incoming text
 * frame is parsed as JSON. Its "message" string is decoded by Gson into a WebSocketMessage, and
 * the category of that message picks which EventBus event is posted. The webSocket field keeps
 * only the most recent socket, so closeWebSocket disconnects that one. A second openWebSocket call
 * replaces the reference without disconnecting the earlier socket.
 */
package me.pear.network.websocket;

import com.google.gson.Gson;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import timber.log.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import me.pear.events.MatchChangedEvent;
import me.pear.events.NewConversationEvent;
import me.pear.events.NewMessageEvent;
import me.pear.events.UserUnmatchEvent;
import me.pear.network.websocket.models.WebSocketMessage;
import me.pear.network.websocket.models.WebSocketUser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {

    /**
     * Null until openWebSocket runs, which is why closeWebSocket checks it.
     */
    private WebSocket webSocket;

    public void closeWebSocket() {
        if (webSocket != null)
            webSocket.disconnect();
    }

    public void openWebSocket(String authToken) {
        try {
            WebSocketFactory factory = new WebSocketFactory();
            // The system property lets the endpoint be overridden at runtime; the default URL is
            // used only when the property is unset.
            webSocket = factory.createSocket(System.getProperty("pear.websocket.url", "wss://api-test.app.example/cable"));
            webSocket.addHeader("Origin", System.getProperty("pear.websocket.origin", "https://api-internal.app.example"));
            // The auth token goes in the handshake headers, so it is sent once per connection
            // rather than with each frame.
            webSocket.addHeader("token", authToken);
            webSocket.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String text) {
                    Logger.error("WebSocket message received: " + text);
                    try {
                        // Any parse failure, including a JSONException on non-JSON text, is caught
                        // and printed here so it never escapes the listener callback.
                        parseReceivedMessage(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                    Logger.error("WebSocket connected");
                    // The identifier value is itself a JSON object encoded as a string, so its
                    // inner quotes are escaped twice: once for JSON and once for Java.
                    String subscribe = "{\"command\":\"subscribe\",\"identifier\":\"{\\\"channel\\\":\\\"NotificationChannel\\\"}\"}";
                    websocket.sendText(subscribe);
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                    Logger.error("WebSocket disconnected");
                }

                @Override
                public void onPingFrame(WebSocket websocket, WebSocketFrame frame) {
                    Logger.debug("WebSocket Ping");
                }

                @Override
                public void onPongFrame(WebSocket websocket, WebSocketFrame frame) {
                    Logger.debug("WebSocket Pong");
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException exception) {
                    Logger.error("WebSocket connect error");
                }
            });
            // Connects on a background thread and returns at once; connection failures arrive in
            // onConnectError rather than as an exception here.
            webSocket.connectAsynchronously();
        } catch (IOException e) {
            Logger.error("WebSocket threw an exception");
            e.printStackTrace();
        }
    }

    private void parseReceivedMessage(String message) throws JSONException {
        JSONObject object = new JSONObject(message);
        // Any top-level frame with a "type" key is dropped whatever its value, and so is a frame
        // without a "message" key.
        if (object.has("type")) return;
        if (!object.has("message")) return;
        WebSocketMessage webSocketMessage = new Gson().fromJson(object.getString("message"), WebSocketMessage.class);
        // Guards against Gson yielding no object for the decoded payload.
        if (webSocketMessage == null) return;
        if (webSocketMessage.getCategory() == null) return;
        WebSocketUser customData = webSocketMessage.getCustomData();
        String category = webSocketMessage.getCategory();
        // Matching is exact and case-sensitive, and an unknown category posts nothing. Example:
        // message {"category":"newMessage","custom_data":{"id":"7","name":"n"}} posts
        // NewMessageEvent("7","n").
        if (category.equals("unMatchedUser")) {
            // Each user-bearing event needs both an id and a name; if either is missing, the frame
            // is silently skipped.
            if (customData == null || customData.getId() == null
                    || customData.getName() == null) return;
            EventBus.getDefault().post(new UserUnmatchEvent(customData.getId(), customData.getName()));
        } else if (category.equals("newConversation")) {
            if (customData == null || customData.getId() == null
                    || customData.getName() == null) return;
            EventBus.getDefault().post(new NewConversationEvent(customData.getId(), customData.getName()));
        } else if (category.equals("newMessage")) {
            if (customData == null || customData.getId() == null
                    || customData.getName() == null) return;
            EventBus.getDefault().post(new NewMessageEvent(customData.getId(), customData.getName()));
        } else if (category.equals("matchChanged")) {
            // matchChanged carries no payload, so it is posted even when custom data is absent.
            EventBus.getDefault().post(new MatchChangedEvent());
        }
    }

}
