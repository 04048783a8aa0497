/*
 * An immutable pairing of the purchase to consume with a developer payload string, both set in the
 * constructor and returned exactly as given, null included.
 */
package com.lanrania.sdk.iap;

/** A request to consume a purchase. */
public class PurchaseRequest {
    private final PurchaseData purchaseData;
    private final String developerPayload;

    public PurchaseRequest(PurchaseData purchaseData, String developerPayload) {
        this.purchaseData = purchaseData;
        this.developerPayload = developerPayload;
    }

    public PurchaseData getPurchaseData() {
        return purchaseData;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
