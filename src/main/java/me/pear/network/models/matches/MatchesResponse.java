/*
 * The top-level response, whose single "matches" object Gson fills by field name.
 */
package me.pear.network.models.matches;

public class MatchesResponse {

    private Matches matches;

    public Matches getMatches() {
        return matches;
    }
}
