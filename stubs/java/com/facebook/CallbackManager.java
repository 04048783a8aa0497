// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), not served usable here.
// Only the members the app calls. No Facebook account is here: logins end cancelled.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    /** No Facebook screen is ever opened here, so no result is ours. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
