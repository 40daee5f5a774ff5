// Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt here). No Facebook
// screen opens here, so each component hands its result at once to the callback registered with it.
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
