/*
 * Delivers purchase-update broadcasts to a PurchaseUpdateListener. The outer class holds a Context
 * and a PurchaseReceiver, and its register and unregister calls pass that Context down to the
 * receiver. When a PURCHASES_UPDATED broadcast arrives, the receiver parses the purchases from the
 * intent extras and checks each signature against the public key when one is set. It then gives
 * the listener either the intent's result code with the list, or code 1005 with a null list when a
 * signature fails. Broadcasts reach the listener only after register, and the registered flag
 * turns repeated register or unregister calls into no-ops.
 */
package com.lanrania.sdk.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.List;

import com.lanrania.sdk.iap.PurchaseUpdateListener;
import com.lanrania.sdk.iap.SignatureVerifier;

public class BroadcastManager {
    private final PurchaseReceiver receiver;
    private final String tag = "IapBroadcastManager";
    private final Context context;

    private static class PurchaseReceiver extends BroadcastReceiver {
        private final PurchaseUpdateListener listener;
        private String publicKey;
        /**
         * Stops the receiver from being registered twice, and keeps unregisterReceiver from being
         * called on a receiver that is not registered, since that call throws
         * IllegalArgumentException.
         */
        private boolean registered;

        public void register(Context context) {
            if (!this.registered) {
                context.registerReceiver(this, new IntentFilter("com.lanrania.extern.iap.PURCHASES_UPDATED"));
                this.registered = true;
            }
        }

        public void unregister(Context context) {
            if (this.registered) {
                context.unregisterReceiver(this);
                this.registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // parsePurchases can return null when the extras are missing or hold no readable
            // purchase. The loop is then skipped, and the null list goes to the listener with the
            // intent's code.
            List<PurchaseData> purchaseList = IapHelper.parsePurchases(intent.getExtras());
            try {
                if (purchaseList != null) {
                    for (PurchaseData purchaseData : purchaseList) {
                        // A null or empty key skips verification. Otherwise one bad signature
                        // aborts the whole batch, so the listener never gets a partly verified
                        // list.
                        if (!TextUtils.isEmpty(this.publicKey) && !SignatureVerifier.verify(this.publicKey, purchaseData.getPurchaseJson(), purchaseData.getSignature())) {
                            throw new IapException(1005);
                        }
                    }
                }
                // Read from the intent's responseCode int extra, which gives -1 when the extra is
                // absent.
                IapResult result = IapHelper.createResult(IapHelper.getIntentResponseCode(intent));
                this.listener.onPurchasesUpdated(result, purchaseList);
            } catch (IapException ie) {
                this.listener.onPurchasesUpdated(IapHelper.createResult(ie.getCode()), null);
            }
        }

        private PurchaseReceiver(String key, PurchaseUpdateListener purchaseListener) {
            this.publicKey = key;
            this.listener = purchaseListener;
        }
    }

    BroadcastManager(Context context, String publicKey, PurchaseUpdateListener listener) {
        this.context = context;
        this.receiver = new PurchaseReceiver(publicKey, listener);
    }

    void unregister() {
        this.receiver.unregister(this.context);
    }

    PurchaseUpdateListener getListener() {
        return this.receiver.listener;
    }

    void register() {
        this.receiver.register(this.context);
    }
}
