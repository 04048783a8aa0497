/*
 * Runs on a worker for queryProductDetails. It asks the bound service for store information with
 * API version 6, reads the response code and store code from the returned bundle, logs them, and
 * posts a StoreInfoRunnable so the listener is called on the main thread. An exception from the
 * binder call propagates into the Future instead.
 */
package com.lanrania.sdk.iap;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.Callable;

import com.lanrania.sdk.iap.ProductDetailsListener;
import com.lanrania.sdk.iap.Logger;

class StoreInfoCallable implements Callable<Void> {
    final PurchaseClientImpl client;
    final Bundle bundle;
    final ProductDetailsListener listener;

    StoreInfoCallable(PurchaseClientImpl client, Bundle bundle, ProductDetailsListener listener) {
        this.client = client;
        this.bundle = bundle;
        this.listener = listener;
    }

    @Override
    public Void call() throws RemoteException {
        // client.service is read at call time; if the connection was dropped in the meantime it is
        // null and the call throws.
        Bundle extra = client.service.getStoreInfo(6, client.context.getPackageName(), bundle);
        int response = IapHelper.getResponseCode(extra, PurchaseClientImpl.TAG);
        String storeInfo = IapHelper.getStoreCode(extra);

        if (response == 0) {
            Logger.info(PurchaseClientImpl.TAG, "Successfully get store information: " + storeInfo);
        } else {
            Logger.info(PurchaseClientImpl.TAG, "Error get store information. Response code: " + response);
        }

        client.postToMain(new StoreInfoRunnable(this, response, storeInfo));
        return null;
    }
}
