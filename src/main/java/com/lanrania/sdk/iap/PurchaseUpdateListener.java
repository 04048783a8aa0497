package com.lanrania.sdk.iap;

import java.util.List;

/** Told of purchases made in the store (buy flow result or the store's broadcast). */
public interface PurchaseUpdateListener {
    void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases);
}
