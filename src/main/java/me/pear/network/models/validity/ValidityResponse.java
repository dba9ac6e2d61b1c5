/*
 * Holds the outcome of a validity check: a pass flag, a message, a link and a version status,
 * exposed only through read-only getters.
 */
package me.pear.network.models.validity;

import me.pear.network.status.VersionStatus;

public class ValidityResponse {

    private String link;
    private String message;
    private VersionStatus type;
    private boolean valid;

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public VersionStatus getType() {
        return type;
    }

    public boolean isValid() {
        return valid;
    }

}
