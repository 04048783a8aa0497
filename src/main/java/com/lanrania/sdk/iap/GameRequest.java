/*
 * An immutable purchase request: product id and type, a payload string, the game user id and
 * whether a promotion may apply, all set once in the constructor and exposed through getters.
 * Nothing is checked, so null or empty values are kept and returned exactly as given.
 */
package com.lanrania.sdk.iap;

/** A request to buy one product in the store. */
public class GameRequest {
    private final String productId;
    private final String productType;
    private final String payload;
    private final String gameUserId;
    private final boolean promotionApplicable;

    public GameRequest(String productId, String productType, String payload, String gameUserId, boolean promotionApplicable) {
        this.productId = productId;
        this.productType = productType;
        this.payload = payload;
        this.gameUserId = gameUserId;
        this.promotionApplicable = promotionApplicable;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getPayload() {
        return payload;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public boolean isPromotionApplicable() {
        return promotionApplicable;
    }
}
