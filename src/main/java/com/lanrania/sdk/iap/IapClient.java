/*
 * Defines the abstract client API for billing operations and a builder that makes the concrete
 * client. Callers get a ClientBuilder from newBuilder, set a PurchaseUpdateListener and call
 * build. build checks the Context and listener, then constructs a PurchaseClientImpl from them and
 * the stored key. launchGameRequest returns an IapResult directly, while every other operation
 * reports through the listener or callback passed to it.
 */
package com.lanrania.sdk.iap;

import android.app.Activity;
import android.content.Context;

import com.lanrania.sdk.iap.ConsumeListener;
import com.lanrania.sdk.iap.GameRequest;
import com.lanrania.sdk.iap.ProductDetailsListener;
import com.lanrania.sdk.iap.PurchaseFlowCallback;
import com.lanrania.sdk.iap.PurchaseListener;
import com.lanrania.sdk.iap.PurchaseRequest;
import com.lanrania.sdk.iap.PurchaseUpdateListener;
import com.lanrania.sdk.iap.QueryListener;

public abstract class IapClient {
    public abstract void consumeAsync(String str, QueryListener queryListener);

    public abstract void endConnection();

    public abstract void launchPurchaseFlow(Activity activity, PurchaseFlowCallback purchaseFlowCallback);

    public abstract IapResult launchGameRequest(Activity activity, GameRequest gameRequest);

    public abstract void launchSubscriptionFlow(Activity activity, PurchaseFlowCallback purchaseFlowCallback);

    public abstract void queryProductDetails(ProductDetailsListener productDetailsListener);

    public abstract void startConnection(ConsumeListener consumeListener);

    public abstract void startPurchase(PurchaseRequest purchaseRequest, PurchaseListener purchaseListener);

    public static final class ClientBuilder {
        private final Context context;
        private String base64Key;
        private PurchaseUpdateListener listener;

        /**
         * Private, so newBuilder is the only way to get a builder.
         */
        private ClientBuilder(Context context) {
            this.context = context;
        }

        public ClientBuilder setListener(PurchaseUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks run only here, so setListener may be called any number of times before build, and
         * the last value wins. A missing Context or listener makes build throw
         * IllegalArgumentException.
         */
        public IapClient build() {
            if (this.context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (this.listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new PurchaseClientImpl(this.context, this.base64Key, this.listener);
        }
    }

    public static ClientBuilder newBuilder(Context context) {
        return new ClientBuilder(context);
    }
}
