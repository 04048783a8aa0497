package com.lanrania.sdk.iap;

import java.util.List;

/** The owned purchases of one product type. */
public interface QueryListener {
    void onQueryResult(IapResult result, List<PurchaseData> purchases);
}
