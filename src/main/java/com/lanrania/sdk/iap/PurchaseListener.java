package com.lanrania.sdk.iap;

/** The end of consuming one purchase. */
public interface PurchaseListener {
    void onResult(IapResult result, PurchaseData purchaseData);
}
