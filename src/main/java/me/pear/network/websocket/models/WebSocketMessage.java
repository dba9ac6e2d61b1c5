/*
 * Gson target for the inner socket payload. The category selects the event to post, and the JSON
 * key custom_data maps onto customData through the annotation.
 */
package me.pear.network.websocket.models;

import com.google.gson.annotations.SerializedName;

public class WebSocketMessage {

    private String category;
    @SerializedName("custom_data")
    private WebSocketUser customData;
    private String message;
    private WebSocketUser user;

    public String getCategory() {
        return category;
    }

    public WebSocketUser getCustomData() {
        return customData;
    }

    public String getMessage() {
        return message;
    }

    public WebSocketUser getUser() {
        return user;
    }

}
