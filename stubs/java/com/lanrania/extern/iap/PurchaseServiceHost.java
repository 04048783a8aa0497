// Stand-in for the ONE store app's in-app purchase service (the host the purchase client in
// com.lanrania.sdk.iap binds to; a separate store app, not a library). It answers unpaid: billing
// is supported, the user owns nothing, there is nothing to consume, and a purchase or login ends
// as cancelled by the user (code 1).
package com.lanrania.extern.iap;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class PurchaseServiceHost extends Service {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final PurchaseService.Stub binder = new PurchaseService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type, Bundle extraParams) {
            return RESULT_OK;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationKey, Bundle extraParams) {
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("productIdList", new ArrayList<String>());
            bundle.putStringArrayList("purchaseDetailList", new ArrayList<String>());
            bundle.putStringArrayList("purchaseSignatureList", new ArrayList<String>());
            return bundle;
        }

        @Override
        public Bundle consumePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
            return response(RESULT_ITEM_NOT_OWNED);
        }

        @Override
        public Bundle getLoginBundle(int apiVersion, String packageName) {
            return response(RESULT_USER_CANCELED);
        }

        @Override
        public Bundle getBuyIntentBundle(int apiVersion, String packageName, String productId, String gameUserId, String type, String developerPayload, Bundle extraParams) {
            return response(RESULT_USER_CANCELED);
        }

        @Override
        public Bundle getStoreInfo(int apiVersion, String packageName, Bundle extraParams) {
            Bundle bundle = response(RESULT_OK);
            bundle.putString("storeCode", "");
            return bundle;
        }
    };

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", code);
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
