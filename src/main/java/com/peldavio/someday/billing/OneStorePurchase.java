package com.peldavio.someday.billing;

import com.android.billingclient.api.Purchase;
import com.lanrania.sdk.iap.ConsumeListener;
import com.lanrania.sdk.iap.GameRequest;
import com.lanrania.sdk.iap.IapClient;
import com.lanrania.sdk.iap.IapResult;
import com.lanrania.sdk.iap.PurchaseData;
import com.lanrania.sdk.iap.PurchaseRequest;
import com.lanrania.sdk.iap.PurchaseUpdateListener;
import com.peldavio.someday.activity.MainActivity;

import org.json.JSONException;

import java.util.List;

import app.util.Logger;
import app.util.UserInfo;

/**
 * A purchase in the ONE store, the app's store when Logger.verbose is off (the store
 * AppUtils.openAppStore opens then): the one-store purchase client binds to the store's purchase
 * service and opens its buy flow for the sku; each purchase the store reports is consumed and
 * handed to MainActivity.completePurchase, whose server check (verifyPurchase) grants it. A flow
 * that ends otherwise (cancelled, no store) adds nothing.
 */
public class OneStorePurchase implements ConsumeListener, PurchaseUpdateListener {
    private final MainActivity activity;
    private final String sku;
    private final IapClient client;

    private OneStorePurchase(MainActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
        this.client = IapClient.newBuilder(activity).setListener(this).build();
    }

    /** Connects to the store's purchase service and, once connected, opens the buy flow of sku. */
    public static void launch(MainActivity activity, String sku) {
        OneStorePurchase purchase = new OneStorePurchase(activity, sku);
        purchase.client.startConnection(purchase);
    }

    @Override
    public void onSetupFinished(IapResult result) {
        if (!result.isSuccess()) {
            end(result);
            return;
        }
        client.launchGameRequest(activity, new GameRequest(sku, "inapp", null, String.valueOf(UserInfo.stepCount), false));
    }

    @Override
    public void onDisconnected() {
        MainActivity.isPurchasing = false;
    }

    @Override
    public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
        if (!result.isSuccess() || purchases == null) {
            end(result);
            return;
        }
        for (PurchaseData data : purchases) {
            client.startPurchase(new PurchaseRequest(data, null), (consumed, purchaseData) -> {
                if (!consumed.isSuccess()) {
                    end(consumed);
                    return;
                }
                try {
                    activity.completePurchase(new Purchase(purchaseData.getPurchaseJson(), purchaseData.getSignature()), null, -1, 0);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
                client.endConnection();
            });
        }
    }

    /** The flow ended without a purchase: nothing is granted and the client lets the service go. */
    private void end(IapResult result) {
        Logger.logError("ONE store purchase of " + sku + " ended: " + result);
        MainActivity.isPurchasing = false;
        client.endConnection();
    }
}
