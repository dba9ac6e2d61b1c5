/*
 * A Gson data holder for one match: the other user, the conversation, its timestamps and its
 * expiry details, each mapped from a snake_case JSON key. Every scalar is boxed, so a key missing
 * from the JSON stays null, and the parcel writer marks each such null explicitly.
 */
package me.pear.network.models.matches;

import com.google.gson.annotations.SerializedName;

import me.pear.network.models.user.User;

public class Match {

    @SerializedName("conversation")
    private Conversation conversation;

    @SerializedName("conversation_id")
    private Integer conversationId;

    @SerializedName("expiration_duration")
    private String expirationDuration;

    @SerializedName("expires_at")
    private String expiresAt;

    /**
     * Gson reads this from "is_new", but the accessors are getNew and setNew, which are the names
     * the parcel code calls.
     */
    @SerializedName("is_new")
    private Boolean isNew;

    /**
     * Kept as a raw Long exactly as received; no unit is applied or converted here.
     */
    @SerializedName("last_message_at")
    private Long lastMessageAt;

    /**
     * Like expiresAt and expirationDuration, this is kept as the string sent by the server and is
     * not parsed in this class.
     */
    @SerializedName("remaining_time")
    private String remainingTime;

    @SerializedName("user")
    private User user;

    @SerializedName("user_match_date")
    private Long userMatchDate;

    public Conversation getConversation() {
        return conversation;
    }

    public Integer getConversationId() {
        return conversationId;
    }

    public String getExpirationDuration() {
        return expirationDuration;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public Long getLastMessageAt() {
        return lastMessageAt;
    }

    public Boolean getNew() {
        return isNew;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public User getUser() {
        return user;
    }

    public Long getUserMatchDate() {
        return userMatchDate;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setConversationId(Integer conversationId) {
        this.conversationId = conversationId;
    }

    public void setExpirationDuration(String expirationDuration) {
        this.expirationDuration = expirationDuration;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setLastMessageAt(Long lastMessageAt) {
        this.lastMessageAt = lastMessageAt;
    }

    public void setNew(Boolean aNew) {
        isNew = aNew;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserMatchDate(Long userMatchDate) {
        this.userMatchDate = userMatchDate;
    }
}
