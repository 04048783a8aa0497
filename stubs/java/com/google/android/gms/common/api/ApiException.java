// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), not served by the registry.
// Only the members the app calls. No Google account is here: every sign-in ends cancelled (12501).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
