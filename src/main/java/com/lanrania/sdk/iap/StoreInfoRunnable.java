/*
 * Runs on the main thread and passes the response code, converted through the client's getResult,
 * and the store string to the listener held by the originating StoreInfoCallable.
 */
package com.lanrania.sdk.iap;

class StoreInfoRunnable implements Runnable {
    final StoreInfoCallable callable;
    final int responseCode;
    final String storeInfo;

    StoreInfoRunnable(StoreInfoCallable callable, int responseCode, String storeInfo) {
        this.callable = callable;
        this.responseCode = responseCode;
        this.storeInfo = storeInfo;
    }

    @Override
    public void run() {
        callable.listener.onProductDetails(callable.client.getResult(responseCode), storeInfo);
    }
}
