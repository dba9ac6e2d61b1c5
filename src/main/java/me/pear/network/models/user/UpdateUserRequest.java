/*
 * Wraps a caller-supplied User under the "user" field of an update request body; the same object
 * is held by reference.
 */
package me.pear.network.models.user;

public class UpdateUserRequest {

    private User user;

    public UpdateUserRequest(User user) {
        this.user = user;
    }
}
