// Stand-in for Google Identity's GetPhoneNumberHintIntentRequest (play-services-auth, not on Maven
// Central): the request for the phone-number hint picker. Only the members the app calls.
package com.google.android.gms.auth.api.identity;

public class GetPhoneNumberHintIntentRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public GetPhoneNumberHintIntentRequest build() {
            return new GetPhoneNumberHintIntentRequest();
        }
    }
}
