/*
 * Wraps one purchase record, given as a JSON string with its signature and item type, and parses
 * the JSON once at construction so that each getter reads a single field from the parsed object.
 * Equality compares the raw JSON and the signature. The nested PurchaseResult pairs an IapResult
 * with a list of items.
 */
package com.lanrania.sdk.iap;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String purchaseJson;
    private final String signature;
    private final String itemType;
    private final JSONObject purchaseObject;

    public PurchaseData(String jsonPurchaseInfo, String signature, String itemType)
            throws JSONException {
        this.purchaseJson = jsonPurchaseInfo;
        this.signature = signature;
        this.itemType = itemType;
        // Malformed JSON makes the constructor throw JSONException, so no instance exists without
        // a parsed object.
        purchaseObject = new JSONObject(purchaseJson);
    }

    public String getOrderId() {
        // optString returns an empty string, not null, when the key is missing, so callers should
        // test for emptiness.
        return purchaseObject.optString("orderId");
    }

    public String getPurchaseJson() {
        return purchaseJson;
    }

    public String getProductId() {
        return purchaseObject.optString("productId");
    }

    public String getPurchaseId() {
        return purchaseObject.optString("purchaseId");
    }

    public long getPurchaseTime() {
        // optLong yields 0 when the key is absent or not numeric.
        return purchaseObject.optLong("purchaseTime");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PurchaseData)) return false;

        PurchaseData other = (PurchaseData) o;
        return (TextUtils.equals(purchaseJson, other.getPurchaseJson())
                && TextUtils.equals(signature, other.getSignature()));
    }

    public String getPurchaseToken() {
        return purchaseObject.optString("purchaseToken");
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public int hashCode() {
        // Hashing only the JSON stays consistent with equals, because equal instances always share
        // the same JSON.
        return purchaseJson.hashCode();
    }

    @Override
    public String toString() {
        return "PurchaseData. Json: " + purchaseJson;
    }

    public static class PurchaseResult {
        private final List items;
        private final IapResult result;

        public PurchaseResult(IapResult result, List items) {
            this.items = items;
            this.result = result;
        }

        public IapResult getResult() {
            return result;
        }

        public List getItems() {
            return items;
        }
    }
}
