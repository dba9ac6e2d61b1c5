/*
 * A request body for starting a conversation: the target user id and an opening message,
 * serialized as user_id and hello_message.
 */
package me.pear.network.models.chat.create;

import com.google.gson.annotations.SerializedName;

public class ConversationCreate {

    @SerializedName("user_id")
    private int userId;

    @SerializedName("hello_message")
    private String helloMessage;

    public ConversationCreate(int userId, String helloMessage) {
        this.userId = userId;
        this.helloMessage = helloMessage;
    }

}
