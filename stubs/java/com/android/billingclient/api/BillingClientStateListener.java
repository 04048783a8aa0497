// Stand-in for Google Play Billing Library 6 (com.android.billingclient:billing, not served by the
// registry), with only the members the app calls (BillingClientLifecycle.kt).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
