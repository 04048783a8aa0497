// Stand-in for Google Identity Services (com.google.android.gms:play-services-auth), not served by
// the registry. Only the members the app calls; no Google account is on this machine.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public final class Identity {
    private Identity() {}

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient();
    }
}
