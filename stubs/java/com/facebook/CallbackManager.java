// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), not served usable here.
// Only the members the app calls. A login hands back the account the user chose (LoginManager).
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    /** No Facebook screen is opened here (the login answers at once), so no result is ours. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
