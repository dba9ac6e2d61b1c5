package me.pear.ui.matches.comparators;

import java.util.Comparator;

import me.pear.network.models.matches.Match;

/**
 * Orders matches by their latest activity, most recent first: the last message, or the match date
 * while no message was sent. Missing dates count as the oldest.
 */
public class MatchComparator implements Comparator<Match> {

    @Override
    public int compare(Match first, Match second) {
        // The arguments are swapped for newest first: activity 200 sorts before 100.
        return Long.compare(lastActivity(second), lastActivity(first));
    }

    private static long lastActivity(Match match) {
        // A missing match date counts as 0. A message time replaces the match date only when it is
        // later: matched at 500 with the last message at 300 gives 500.
        long matchedAt = match.getUserMatchDate() != null ? match.getUserMatchDate() : 0;
        return match.getLastMessageAt() != null ? Math.max(matchedAt, match.getLastMessageAt()) : matchedAt;
    }
}
