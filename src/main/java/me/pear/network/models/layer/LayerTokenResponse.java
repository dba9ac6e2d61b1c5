/*
 * A response wrapper whose user object carries the identity token data.
 */
package me.pear.network.models.layer;

public class LayerTokenResponse {

    private LayerTokenUser user;

    public LayerTokenUser getUser() {
        return user;
    }

}
