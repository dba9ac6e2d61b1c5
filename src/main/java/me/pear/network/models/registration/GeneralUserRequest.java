/*
 * Builds a request body around a fresh User that has only the email, password and push token set.
 * Every other User field is left at its default.
 */
package me.pear.network.models.registration;

import me.pear.network.models.user.User;

public class GeneralUserRequest {

    private User user = new User();

    public GeneralUserRequest(String email, String password, String fcmToken) {
        user.setEmail(email);
        user.setPassword(password);
        user.setAndroidPushNotificationToken(fcmToken);
    }
}
