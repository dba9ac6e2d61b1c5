package me.pear.network.websocket;

import com.d.a.a.ah;
import com.d.a.a.ai;
import com.d.a.a.ak;
import com.d.a.a.am;
import com.d.a.a.an;
import com.google.gson.Gson;

import i.a.a_2;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import me.pear.events.MatchChangedEvent;
import me.pear.events.NewConversationEvent;
import me.pear.events.NewMessageEvent;
import me.pear.events.UserUnmatchEvent;
import me.pear.network.websocket.models.WebSocketMessage;
import me.pear.network.websocket.models.WebSocketUser;

import org.greenrobot.eventbus.c_2;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {

    private ah webSocket;

    public void closeWebSocket() {
        if (webSocket != null)
            webSocket.i();
    }

    /**
     * Each call replaces the stored socket without closing the previous one, so callers should
     * call closeWebSocket first if one is open.
     */
    public void openWebSocket(String authToken) {
        try {
            am factory = new am();
            webSocket = factory.a("wss://api-test.app.example/cable");
            webSocket.a("Origin", "https://api-internal.app.example");
            webSocket.a("token", authToken);
            // The listener methods can run off the main thread; events are posted onward rather
            // than touching UI directly.
            webSocket.a(new ai() {
                @Override
                public void onTextMessage(ah websocket, String text) {
                    a_2.b("WebSocket message received: " + text);
                    try {
                        // Any failure while parsing is logged and dropped, so one malformed frame
                        // never ends the listener.
                        parseReceivedMessage(text);
                    } catch (Exception e) {
                        com.google.a.a.a.a.a.a_2.a(e);
                    }
                }

                @Override
                public void onConnected(ah websocket, Map<String, List<String>> headers) {
                    a_2.b("WebSocket connected");
                    // The identifier is itself a JSON string nested inside the outer JSON, hence
                    // the double escaping; the server must see that exact channel name.
                    String subscribe = "{\"command\":\"subscribe\",\"identifier\":\"{\\\"channel\\\":\\\"NotificationChannel\\\"}\"}";
                    // Sent on every connect, so a reconnect subscribes again.
                    websocket.a(subscribe);
                }

                @Override
                public void onDisconnected(ah websocket, an serverCloseFrame, an clientCloseFrame, boolean closedByServer) {
                    a_2.b("WebSocket disconnected");
                }

                @Override
                public void onPingFrame(ah websocket, an frame) {
                    a_2.a("WebSocket Ping");
                }

                @Override
                public void onPongFrame(ah websocket, an frame) {
                    a_2.a("WebSocket Pong");
                }

                @Override
                public void onConnectError(ah websocket, ak exception) {
                    a_2.b("WebSocket connect error");
                }
            });
            webSocket.h();
        } catch (IOException e) {
            a_2.b("WebSocket threw an exception");
            com.google.a.a.a.a.a.a_2.a(e);
        }
    }

    /**
     * Frames carrying a "type" key are skipped, as are frames without "message"; only server
     * broadcasts reach dispatch.
     */
    private void parseReceivedMessage(String message) throws JSONException {
        JSONObject object = new JSONObject(message);
        if (object.has("type")) return;
        if (!object.has("message")) return;
        // The "message" value is read as a string and parsed a second time, so it must be a JSON
        // string, not a nested object.
        WebSocketMessage webSocketMessage = new Gson().fromJson(object.getString("message"), WebSocketMessage.class);
        if (webSocketMessage == null) return;
        // A message with no category cannot be routed and is dropped.
        if (webSocketMessage.getCategory() == null) return;
        WebSocketUser customData = webSocketMessage.getCustomData();
        String category = webSocketMessage.getCategory();
        // For these three categories an event is posted only when id and name are both present;
        // otherwise the frame is silently ignored.
        if (category.equals("unMatchedUser")) {
            if (customData == null || customData.getId() == null
                    || customData.getName() == null) return;
            c_2.a().c(new UserUnmatchEvent(customData.getId(), customData.getName()));
        } else if (category.equals("newConversation")) {
            if (customData == null || customData.getId() == null
                    || customData.getName() == null) return;
            c_2.a().c(new NewConversationEvent(customData.getId(), customData.getName()));
        } else if (category.equals("newMessage")) {
            if (customData == null || customData.getId() == null
                    || customData.getName() == null) return;
            c_2.a().c(new NewMessageEvent(customData.getId(), customData.getName()));
        } else if (category.equals("matchChanged")) {
            c_2.a().c(new MatchChangedEvent());
        }
    }

}
