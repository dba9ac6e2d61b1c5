/*
 * Minimal match record stored as JSON: the other user's id, name, first image URL and conversation
 * id.
 */
package me.pear.data.models;

public class CachedMatch {

    private Integer id;
    private String name;
    private String profileImageUrl;
    private String layerConversationId;

    public Integer getId() {
        return id;
    }

    public String getLayerConversationId() {
        return layerConversationId;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /**
     * This check is null-safe. It returns false when no conversation id is stored, and false for a
     * null argument because equals(null) is false.
     */
    public boolean hasLayerConversationId(String conversationId) {
        return this.layerConversationId != null && this.layerConversationId.equals(conversationId);
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLayerConversationId(String layerConversationId) {
        this.layerConversationId = layerConversationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }
}
