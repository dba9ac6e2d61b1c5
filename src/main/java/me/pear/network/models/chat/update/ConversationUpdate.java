/*
 * A mutable request body whose setters fill hello_message and read. Unset fields keep Java
 * defaults: a null message and false for read.
 */
package me.pear.network.models.chat.update;

import com.google.gson.annotations.SerializedName;

public class ConversationUpdate {

    @SerializedName("hello_message")
    private String helloMessage;

    private boolean read;

    public void setHelloMessage(String helloMessage) {
        this.helloMessage = helloMessage;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

}
