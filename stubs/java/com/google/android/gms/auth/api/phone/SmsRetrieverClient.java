// Stand-in for Google Play services' SmsRetrieverClient (play-services-auth-api-phone, not on Maven
// Central). Starting the retriever succeeds; no SMS ever arrives on this host, so the code is typed.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {
    public Task<Void> startSmsRetriever() {
        return Task.forResult(null);
    }
}
