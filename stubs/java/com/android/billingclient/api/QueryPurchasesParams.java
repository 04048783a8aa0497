// Stand-in for Google Play Billing Library (com.android.billingclient:billing), not served by the registry.
// Only the members the app calls. There is no Play Store here: the client connects, owns nothing,
// offers no products and every purchase stays unpaid.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) { this.productType = productType; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) { this.productType = productType; return this; }

        public QueryPurchasesParams build() { return new QueryPurchasesParams(productType); }
    }
}
