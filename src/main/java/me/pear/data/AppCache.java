/*
 * Static helpers that store the current user, the last location and the match lists as JSON
 * through LocalStorage, and read them back. Each call opens a fresh LocalStorage. Reads return
 * null when nothing is stored or parsing fails. Match lists are first reduced to CachedMatch
 * records by toCachedMatches, and saveMatches always overwrites the whole MATCHES entry.
 */
package me.pear.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.pear.data.keys.CacheKey;
import me.pear.data.models.CachedMatch;
import me.pear.data.models.CachedMatches;
import me.pear.data.models.UserLocation;
import me.pear.network.models.matches.Match;
import me.pear.network.models.user.User;
import me.pear.util.CommonUtils;

public class AppCache {

    private static List<CachedMatch> toCachedMatches(List<Match> matches) {

        // The list is sized for the full input, but skipped matches make the result shorter; an
        // empty input yields an empty list.
        List<CachedMatch> cachedMatches = new ArrayList<>(matches.size());

        for (Match match : matches) {

            // Skip matches without a user, a profile image or a Layer conversation
            if (match.getUser() == null
                    || CommonUtils.isNullOrEmpty(match.getUser().getImages())
                    || match.getConversation() == null) {
                continue;
            }

            CachedMatch cachedMatch = new CachedMatch();
            // The record takes the matched user's id, not an id of the match itself.
            cachedMatch.setId(match.getUser().getId());
            cachedMatch.setName(match.getUser().getName());
            // Only the first image is kept; the skip check above guarantees the list has at least
            // one.
            cachedMatch.setProfileImageUrl(match.getUser().getImages().get(0).getUrl());
            cachedMatch.setLayerConversationId(match.getConversation().getLayerConversationId());
            cachedMatches.add(cachedMatch);
        }

        return cachedMatches;
    }

    public static User getUser(Context context) {
        return LocalStorage.open(context).getObject(CacheKey.USER, User.class);
    }

    public static void saveMatches(Context context, List<Match> stableMatches, List<Match>
            expiringMatches) {

        // When a list is null or empty its setter is skipped, so the default empty list is stored
        // and any previously cached list of that kind is cleared.
        CachedMatches cachedMatches = new CachedMatches();

        if (!CommonUtils.isNullOrEmpty(stableMatches)) {
            cachedMatches.setStableMatches(toCachedMatches(stableMatches));
        }

        if (!CommonUtils.isNullOrEmpty(expiringMatches)) {
            cachedMatches.setExpiringMatches(toCachedMatches(expiringMatches));
        }

        LocalStorage.open(context).putObject(CacheKey.MATCHES, cachedMatches);
    }

    public static void saveLastLocation(Context context, UserLocation location) {
        LocalStorage.open(context).putObject(CacheKey.LAST_LOCATION, location);
    }

    public static void saveUser(Context context, User user) {
        LocalStorage.open(context).putObject(CacheKey.USER, user);
    }

    public static UserLocation getLastLocation(Context context) {
        return LocalStorage.open(context).getObject(CacheKey.LAST_LOCATION, UserLocation.class);
    }

    public static CachedMatches getMatches(Context context) {
        return LocalStorage.open(context).getObject(CacheKey.MATCHES, CachedMatches.class);
    }
}
