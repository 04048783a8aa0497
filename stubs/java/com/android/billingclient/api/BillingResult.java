// Stand-in for Google Play Billing Library (com.android.billingclient:billing), not served by the registry.
// Only the members the app calls. There is no Play Store here: the client connects, owns nothing,
// offers no products and every purchase stays unpaid.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() { return responseCode; }

    public String getDebugMessage() { return debugMessage; }
}
