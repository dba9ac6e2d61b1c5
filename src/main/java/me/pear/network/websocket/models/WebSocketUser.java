/*
 * Id and name pair that Gson fills from the custom_data or user objects of a socket payload.
 */
package me.pear.network.websocket.models;

public class WebSocketUser {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
