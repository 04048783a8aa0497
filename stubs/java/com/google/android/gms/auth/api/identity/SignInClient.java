// Stand-in for Google Identity Services' SignInClient (play-services-auth), not served by the
// registry. The phone number hint comes back in the result intent's "phone_number_hint" extra.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

public class SignInClient {
    public String getPhoneNumberFromIntent(Intent data) throws Exception {
        String phoneNumber = data == null ? null : data.getStringExtra("phone_number_hint");
        if (phoneNumber == null) {
            throw new Exception("no phone number hint in the result");
        }
        return phoneNumber;
    }
}
