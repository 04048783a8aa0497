// Stand-in for Google Identity's SignInClient (play-services-auth, not on Maven Central). There are
// no Google services on this host, so the phone-number hint is unavailable: its task fails, as the
// real one does on a device without a SIM or Play services.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

public class SignInClient {
    public Task<PendingIntent> getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest request) {
        return Task.forException(new IllegalStateException("Phone number hint is not available"));
    }
}
