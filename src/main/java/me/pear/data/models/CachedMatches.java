/*
 * Holds the two cached match lists and finds a match across them by conversation id. Both lists
 * start empty, but the setters may replace them with null, which findMatch treats as no match.
 */
package me.pear.data.models;

import java.util.ArrayList;
import java.util.List;

import me.pear.util.CommonUtils;

public class CachedMatches {

    private List<CachedMatch> stableMatches = new ArrayList<>();
    private List<CachedMatch> expiringMatches = new ArrayList<>();

    private CachedMatch findMatch(List<CachedMatch> matches, String conversationId) {

        if (CommonUtils.isNullOrEmpty(matches)) {
            return null;
        }

        // Returns the first entry with that id; later duplicates are never reached.
        for (CachedMatch cachedMatch : matches) {
            if (cachedMatch.hasLayerConversationId(conversationId)) {
                return cachedMatch;
            }
        }

        return null;
    }

    /**
     * Stable matches are searched first, so if both lists hold the same conversation id the stable
     * entry is returned; null means neither list has it.
     */
    public CachedMatch findMatchByLayerConversationId(String conversationId) {

        CachedMatch match = findMatch(stableMatches, conversationId);
        if (match != null) {
            return match;
        }

        return findMatch(expiringMatches, conversationId);
    }

    public List<CachedMatch> getExpiringMatches() {
        return expiringMatches;
    }

    public List<CachedMatch> getStableMatches() {
        return stableMatches;
    }

    public void setExpiringMatches(List<CachedMatch> expiringMatches) {
        this.expiringMatches = expiringMatches;
    }

    public void setStableMatches(List<CachedMatch> stableMatches) {
        this.stableMatches = stableMatches;
    }
}
