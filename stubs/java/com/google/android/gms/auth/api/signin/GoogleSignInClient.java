// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), not served by the registry.
// Only the members the app calls. No Google account is here: every sign-in ends cancelled (12501).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {}

    /** The Google sign-in screen; nothing answers it here, so the result comes back cancelled. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
