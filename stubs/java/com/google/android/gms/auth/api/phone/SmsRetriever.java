// Stand-in for Google Play services' SMS Retriever (play-services-auth-api-phone, not on Maven
// Central). Only the members the app calls.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;

public final class SmsRetriever {
    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }
}
