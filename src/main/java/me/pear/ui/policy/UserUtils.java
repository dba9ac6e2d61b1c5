package me.pear.ui.policy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.pear.data.AppCache;
import me.pear.network.models.user.ProfileImage;
import me.pear.network.models.user.User;
import me.pear.util.CommonUtils;

/**
 * Static helpers around users and their profile images; holds no state.
 */
public class UserUtils {

    /**
     * Number of image slots of the own profile.
     */
    private static final int IMAGE_SLOTS = 5;

    public static boolean isFemale(String gender) {
        // An exact, case-sensitive match; null gives false.
        return "female".equals(gender);
    }

    public static String firstWord(String name) {
        // Gives the text before the first space: "Mary Ann" gives "Mary".
        return name == null ? null : name.split(" ")[0];
    }

    /**
     * Only the fields the profile edits (description and location), so an update leaves the rest
     * of the user as the server has it.
     */
    public static User copyProfile(User user) {
        // All other fields are left unset.
        User copy = new User();
        copy.setDescription(user.getDescription());
        copy.setLat(user.getLat());
        copy.setLng(user.getLng());
        return copy;
    }

    /**
     * Null or blank urls are not counted; the list itself must not be null.
     */
    public static int countUploadedImages(List<ProfileImage> images) {
        int count = 0;
        for (ProfileImage image : images) {
            if (!CommonUtils.isBlank(image.getUrl())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Pads the list with empty images (null url, id 0) up to the number of slots.
     */
    public static List<ProfileImage> fillImageSlots(List<ProfileImage> images) {
        // Works on a copy, so the input list is untouched. A list of 5 or more comes back
        // unpadded, and 2 images get 3 empty slots added.
        List<ProfileImage> slots = new ArrayList<>(images);
        while (slots.size() < IMAGE_SLOTS) {
            ProfileImage empty = new ProfileImage();
            empty.setId(0);
            slots.add(empty);
        }
        return slots;
    }

    /**
     * Reads the cached user's setting; without a cached user nothing is shown.
     */
    public static boolean isNewMessagePushEnabled(Context context) {
        User user = AppCache.getUser(context);
        return user != null && CommonUtils.isTrue(user.getSendPushNotificationForNewMessage());
    }

    public static boolean isNewMatchPushEnabled(Context context) {
        // Same rule as for new messages: without a cached user it gives false.
        User user = AppCache.getUser(context);
        return user != null && CommonUtils.isTrue(user.getSendPushNotificationForNewMatches());
    }
}
