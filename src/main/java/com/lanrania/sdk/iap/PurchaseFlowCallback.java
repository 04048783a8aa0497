package com.lanrania.sdk.iap;

/** The end of a login or subscription flow in the store. */
public interface PurchaseFlowCallback {
    void onFlowResult(IapResult result);
}
