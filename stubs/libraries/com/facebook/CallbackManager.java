// Stand-in for the Facebook SDK's CallbackManager (com.facebook), a sign-in service that can't be
// had here. The stand-in's LoginManager signs in at once, without a login screen, so no result
// comes back through the activity for this manager to hand on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
