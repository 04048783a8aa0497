package com.lanrania.sdk.iap;

/** The store's information (its store code). */
public interface ProductDetailsListener {
    void onProductDetails(IapResult result, String storeInfo);
}
