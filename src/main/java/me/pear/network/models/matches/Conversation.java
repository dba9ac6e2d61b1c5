package me.pear.network.models.matches;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson model for a conversation summary. Every field is boxed or a String, so keys missing from
 * the JSON stay null, which the Parcelable wrapper encodes with its null markers. The wrapper
 * copies fields only through these getters and setters and creates instances with the implicit
 * no-argument constructor. Adding a constructor with parameters without keeping a no-argument one
 * breaks that read path.
 */
public class Conversation {

    @SerializedName("id")
    private Integer id;

    @SerializedName("last_message")
    private String lastMessage;

    @SerializedName("last_message_at")
    private Long lastMessageAt;

    /**
     * Unlike the snake_case keys around it, the JSON key here is camelCase "isRead". The accessors
     * are named getLastMessageRead and setLastMessageRead, not after the field.
     */
    @SerializedName("isRead")
    private Boolean isLastMessageRead;

    @SerializedName("layer_conversation_id")
    private String layerConversationId;

    public Integer getId() {
        return id;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Long getLastMessageAt() {
        return lastMessageAt;
    }

    public Boolean getLastMessageRead() {
        return isLastMessageRead;
    }

    public String getLayerConversationId() {
        return layerConversationId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageAt(Long lastMessageAt) {
        this.lastMessageAt = lastMessageAt;
    }

    public void setLastMessageRead(Boolean isRead) {
        this.isLastMessageRead = isRead;
    }

    public void setLayerConversationId(String layerConversationId) {
        this.layerConversationId = layerConversationId;
    }

}
