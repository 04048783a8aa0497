/*
 * Connects to an external purchasing service through a binder interface and offers consume,
 * owned-item query, store-info, login and purchase flows on top of it. startConnection resolves
 * the service from the first StoreConfig entry, checks its version and binds.
 * PurchaseServiceConnection then checks support on a worker thread and sets connectionState to
 * CLIENT_CONNECTED, which startPurchase, launchPurchaseFlow, launchGameRequest, consumeAsync and
 * queryProductDetails all require through isReady. Blocking binder calls run on a lazily created
 * pool via runWithTimeout, and their results are posted to listeners on the main thread. Purchase
 * outcomes come back from ProxyActivity through ResultReceivers, and endConnection unbinds, stops
 * the pool and leaves the client CLIENT_CLOSED.
 */
package com.lanrania.sdk.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import com.lanrania.extern.iap.PurchaseService;
import com.lanrania.sdk.iap.ConsumeListener;
import com.lanrania.sdk.iap.GameRequest;
import com.lanrania.sdk.iap.ProductDetailsListener;
import com.lanrania.sdk.iap.PurchaseFlowCallback;
import com.lanrania.sdk.iap.PurchaseListener;
import com.lanrania.sdk.iap.PurchaseRequest;
import com.lanrania.sdk.iap.PurchaseUpdateListener;
import com.lanrania.sdk.iap.QueryListener;
import com.lanrania.sdk.iap.SignatureVerifier;
import com.lanrania.sdk.iap.Logger;

public class PurchaseClientImpl extends IapClient {
    static final String TAG = "PurchaseClientImpl";
    /**
     * 5 seconds
     */
    private static final long DEFAULT_TASK_TIMEOUT = 5000L;
    /**
     * 30 seconds
     */
    private static final long EXTENDED_TASK_TIMEOUT = 30000L;

    /**
     * Holds the PurchaseUpdateListener given at construction. startConnection registers it and
     * endConnection unregisters it. reportResult and purchaseResultReceiver read the listener back
     * through getListener.
     */
    private final BroadcastManager serviceManager;

    final Context context;
    private StoreConfig storeConfig;
    private String base64PublicKey;
    private String libraryVersion;

    /**
     * Bound to the main looper, so every runnable posted here runs on the main thread. It carries
     * worker results to listeners, runs timeout checks and delivers ResultReceiver callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on first use by getExecutor and set back to null by shutdownExecutor, so a call made
     * after endConnection gets a fresh pool.
     */
    private ExecutorService executor;

    // Billing response codes
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    // Billing client state codes
    private static final int CLIENT_DISCONNECTED = 0;
    private static final int CLIENT_CONNECTING = 1;
    private static final int CLIENT_CONNECTED = 2;
    private static final int CLIENT_CLOSED = 3;


    /**
     * Moves to CLIENT_CONNECTING in startConnection. It becomes CLIENT_CONNECTED only when
     * SupportCheckTask gets response 0 or 10. Any bind, support-check or disconnect failure
     * returns it to CLIENT_DISCONNECTED, and endConnection sets CLIENT_CLOSED.
     */
    private int connectionState = CLIENT_DISCONNECTED;
    /**
     * Binder proxy set in onServiceConnected and cleared on a failed support check, on disconnect
     * and in endConnection. It is package-visible so StoreInfoCallable can call it directly.
     */
    PurchaseService service;
    private PurchaseServiceConnection serviceConnection;

    /**
     * Carries the response code that startConnection passes to the setup listener when resolving
     * or version-checking the service fails; both throw sites use 11.
     */
    private static class ServiceUnavailableException extends Exception {
        int responseCode;

        ServiceUnavailableException(int responseCode) {
            this.responseCode = responseCode;
        }
    }

    /**
     * One instance is created per startConnection attempt. lock guards listener and disposed, so
     * once disconnect runs, no setup or disconnect callback reaches the old listener and a support
     * check that has not yet started exits early.
     */
    private final class PurchaseServiceConnection implements ServiceConnection {
        private final Object lock = new Object();
        private boolean disposed = false;

        private ConsumeListener listener;

        private PurchaseServiceConnection(ConsumeListener listener) {
            this.listener = listener;
        }

        /**
         * Called by endConnection before unbinding. It clears the listener and marks the
         * connection disposed.
         */
        void disconnect() {
            synchronized (lock) {
                listener = null;
                disposed = true;
            }
        }

        // Delivers the setup result on the main thread.
        private void notifyListener(final IapResult result) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again under the lock when the posted runnable runs
                    // on the main thread. A disconnect that lands between posting and running
                    // therefore suppresses the callback.
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onSetupFinished(result);
                        }
                    }
                }
            });
        }

        @Override // ServiceConnection
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "Purchasing service connected.");
            PurchaseClientImpl.this.service = PurchaseService.Stub.asInterface(service);

            // The support check gets a 30 s budget. If it is still running when the timer fires,
            // the task is cancelled, the state is reset and the listener gets 1009. A null future
            // means submission failed; connectionState is still CLIENT_CONNECTING then, so
            // getUnavailableResult reports 6.
            Future future = runWithTimeout(new SupportCheckTask(), EXTENDED_TASK_TIMEOUT, new Runnable() {
                @Override
                public void run() {
                    connectionState = CLIENT_DISCONNECTED;
                    PurchaseClientImpl.this.service = null;
                    notifyListener(getResult(1009));
                }
            });

            if (future == null) {
                notifyListener(getUnavailableResult());
            }
        }

        // An inner task invoked on a worker thread to check purchasing support or not.
        private class SupportCheckTask implements Callable<Void> {
            @Override
            public Void call() {
                int response;

                // If the connection was disposed before the worker started, the task returns
                // without contacting the service or notifying anyone.
                synchronized (lock) {
                    if (disposed) {
                        return null;
                    } else {
                        // This preset value is reported only if the binder call below throws; in
                        // that case the listener receives code 3.
                        response = 3;
                    }
                }

                try {
                    String packageName = context.getPackageName();
                    response = service.isBillingSupported(6, packageName, "inapp", null);

                    // Both response 0 and response 10 count as success. Any other code drops the
                    // service and leaves the client disconnected, while still reporting that code
                    // to the listener.
                    if (response == BILLING_RESPONSE_RESULT_OK || 10 == response) {
                        connectionState = CLIENT_CONNECTED;
                    } else {
                        connectionState = CLIENT_DISCONNECTED;
                        service = null;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception while checking if purchasing is supported; try to reconnect", e);
                    connectionState = CLIENT_DISCONNECTED;
                    service = null;
                }

                notifyListener(getResult(response));
                return null;
            }
        }

        @Override // ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            Logger.warn(TAG, "Purchasing service disconnected");
            // The service and state are cleared before the listener hears of it. The listener is
            // called directly on the callback thread rather than posted.
            service = null;
            connectionState = CLIENT_DISCONNECTED;
            synchronized (lock) {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        }
    }

    PurchaseClientImpl(Context context, String base64key, PurchaseUpdateListener listener) {
        // The version string becomes libraryVersion, which goes into every request bundle and into
        // the bind intent extra.
        this(context, base64key, listener, "19.00.02");
    }

    private PurchaseClientImpl(Context context, String base64key, PurchaseUpdateListener listener, String clientVersion) {
        this.context = context.getApplicationContext();
        // The store configuration is built from a bundled asset. If the asset cannot be read,
        // readGlobalAppStoresJson returns null and that null is what StoreConfig receives.
        storeConfig = new StoreConfig(readGlobalAppStoresJson(this.context));
        serviceManager = new BroadcastManager(context.getApplicationContext(), base64key, listener);
        this.base64PublicKey = base64key;
        this.libraryVersion = clientVersion;
    }

    /**
     * Builds a fixed pool sized to the processor count, so an 8-core device gets 8 threads.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        }
        return executor;
    }

    /**
     * Returns 6 while the client is connecting or connected, and 2 when it is disconnected or
     * closed. Callers use it when runWithTimeout could not submit a task.
     */
    private IapResult getUnavailableResult() {
        if (connectionState != CLIENT_DISCONNECTED &&
                connectionState != CLIENT_CLOSED) {
            return getResult(6);
        } else {
            return getResult(2);
        }
    }

    private StoreConfig.ServiceConfig getServiceConfig() {
        // Only the first store entry, index 0, is ever used for binding and package checks.
        return storeConfig.getConfig(0).serviceConfig;
    }

    /**
     * Negates PackageHelper.isInstalled for the configured package and minimum version. Every
     * public flow that requires isReady checks this and reports 11 when it returns true.
     */
    private boolean isPackageMissing() {
        StoreConfig.ServiceConfig config = getServiceConfig();
        return !PackageHelper.isInstalled(
                context,
                config.packageName,
                config.minVersion);
    }

    /**
     * All three conditions are needed. serviceConnection is assigned before binding starts, so on
     * its own it does not mean the service is usable.
     */
    private boolean isReady() {
        return connectionState == CLIENT_CONNECTED && service != null &&
                serviceConnection != null;
    }

    /**
     * Lines are joined without separators, which is harmless for JSON. An IOException is logged
     * and the method returns null.
     */
    private String readGlobalAppStoresJson(Context context) {
        try {
            InputStream jsonInputStream = context.getAssets().open("global-appstores.json");

            StringBuilder strbuilder = new StringBuilder();
            String mLine;
            BufferedReader reader = new BufferedReader(new InputStreamReader(jsonInputStream, "UTF-8"));
            while ((mLine = reader.readLine()) != null) {
                strbuilder.append(mLine);
            }
            reader.close();
            return strbuilder.toString();
        } catch (IOException e) {
            Logger.logException(TAG, "global-appstores.json file could not be loaded.", e);
        }
        return null;
    }

    private void postDelayed(Runnable runnable, long delay) {
        // Thread.interrupted also clears the flag. A worker interrupted by future.cancel(true)
        // therefore posts nothing, so a result that arrives after a timeout is dropped.
        if (Thread.interrupted()) {
            // Has been interrupted, return immediately
            return;
        }
        mainHandler.postDelayed(runnable, delay);
    }

    final void postToMain(Runnable runnable) {
        if (Thread.interrupted()) {
            // Has been interrupted, return immediately
            return;
        }
        mainHandler.post(runnable);
    }

    final IapResult getResult(int responseCode) {
        return IapHelper.createResult(responseCode);
    }

    /**
     * Checks the signed data against the signature using the key passed to the constructor. An
     * IapException thrown by the verifier propagates to the caller, which turns its code into a
     * result.
     */
    private boolean verifyPurchase2(String signedData, String signature) throws IapException {
        if (TextUtils.isEmpty(base64PublicKey)) {
            Logger.info(TAG, "verifyPurchase() - base64PublicKey is empty!");
            return true;
        } else {
            return SignatureVerifier.verify(base64PublicKey, signedData, signature);
        }
    }

    /**
     * Sends the result to the update listener with a null purchase list and returns the same
     * result, so launchGameRequest reports a failure both to the listener and to its caller.
     */
    private IapResult reportResult(IapResult reult) {
        PurchaseUpdateListener listener = serviceManager.getListener();
        listener.onPurchasesUpdated(reult, null);
        return reult;
    }

    /**
     * Throws with code 11 when the package is not found or its versionCode is below minVersion.
     * For example, a minVersion of 100 against an installed version 99 fails.
     */
    private void checkVersion(final String packageName, final long minVersion)
            throws ServiceUnavailableException {
        PackageInfo packageInfo = PackageHelper.queryPackageInfo(context, packageName, PackageManager.GET_META_DATA);

        if (packageInfo == null ||
                minVersion > packageInfo.versionCode) {
            throw new ServiceUnavailableException(11);
        }
    }

    /**
     * Takes the first matching service. An empty result list makes get(0) throw, and that, like
     * any other failure here, becomes code 11.
     */
    private ResolveInfo resolveService(Intent intent) throws ServiceUnavailableException {
        try {
            List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(intent, 0);
            ResolveInfo resolveInfo = intentServices.get(0);
            Logger.info(TAG, "queryIntentService() - packageName: " + resolveInfo.serviceInfo.packageName);
            Logger.info(TAG, "queryIntentService() - className: " + resolveInfo.serviceInfo.name);
            return resolveInfo;
        } catch (Exception e) {
            throw new ServiceUnavailableException(11);
        }
    }

    /**
     * Pages through getPurchases until the continuation key is null or empty, collecting verified
     * purchases across all pages. Any failure on any page returns only an error result and
     * discards the items already gathered.
     */
    private PurchaseData.PurchaseResult queryPurchases(String itemType) {
        Logger.info(TAG, "Querying owned items, item type: " + itemType);
        List<PurchaseData> ownedItems = new ArrayList<>();
        // Get the purchased items, if any.
        Bundle extraParams = IapHelper.createVersionBundle(libraryVersion);
        String continuationKey = null;
        do {
            try {
                Bundle ownedItemsBundle = service.getPurchases(6,
                        context.getPackageName(), itemType, continuationKey, extraParams);
                int response = IapHelper.validateBundle(ownedItemsBundle, TAG, "getPurchases()");

                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new PurchaseData.PurchaseResult(getResult(response), null);
                }

                ArrayList<String> skuList =
                        ownedItemsBundle.getStringArrayList("productIdList");
                ArrayList<String> signedDataList =
                        ownedItemsBundle.getStringArrayList("purchaseDetailList");
                ArrayList<String> signatureList =
                        ownedItemsBundle.getStringArrayList("purchaseSignatureList");

                // The three lists are read in parallel by index. A missing purchaseDetailList
                // throws NullPointerException, which is mapped to 1001 below. A shorter sku or
                // signature list throws IndexOutOfBoundsException, which falls to the generic
                // catch and yields 1007.
                for (int i = 0; i < signedDataList.size(); ++i) {
                    String productId = skuList.get(i);
                    String purchaseJsonData = signedDataList.get(i);
                    String signature = signatureList.get(i);
                    Logger.info(TAG, "Product is owned: " + productId);

                    PurchaseData purchaseData;
                    try {
                        purchaseData = new PurchaseData(purchaseJsonData, signature, "");
                    } catch (JSONException e) {
                        Logger.warn(TAG, "Got an exception trying to decode the purchase: " + e);
                        return new PurchaseData.PurchaseResult(getResult(1001), null);
                    }

                    // Record ownership and token
                    if (verifyPurchase2(purchaseJsonData, signature)) {
                        ownedItems.add(purchaseData);
                    } else {
                        return new PurchaseData.PurchaseResult(getResult(1002), null);
                    }
                }

                // If the first page returns a key such as "k", the loop requests the next page
                // with it. A null or empty key ends the loop.
                continuationKey = ownedItemsBundle.getString("continuationKey");
                Logger.info(TAG, "Continuation key: " + continuationKey);
            } catch (NullPointerException e) {
                Logger.warn(TAG, "Got an exception trying to decode the purchase: " + e);
                return new PurchaseData.PurchaseResult(getResult(1001), null);
            } catch (IapException e) {
                Logger.warn(TAG, "Got an IapException trying to decode the purchase: " + e);
                return new PurchaseData.PurchaseResult(getResult(e.getCode()), null);
            } catch (Exception e) {
                Logger.warn(TAG, "Got exception trying to get purchases: " + e + "; try to reconnect");
                return new PurchaseData.PurchaseResult(getResult(1007), null);
            }
        } while (!TextUtils.isEmpty(continuationKey));

        return new PurchaseData.PurchaseResult(getResult(BILLING_RESPONSE_RESULT_OK), ownedItems);
    }

    /**
     * Wraps the listener call in a main-thread post, so consumePurchase can report from the
     * worker.
     */
    private void postResult(final int responseCode, final PurchaseData purchaseData, final PurchaseListener listener) {
        postToMain(
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(getResult(responseCode), purchaseData);
                    }
                }
        );
    }

    /**
     * Runs on a worker thread from startPurchase. Any exception, including a null service, is
     * reported as 1007 with no purchase data.
     */
    private void consumePurchase(PurchaseRequest request, PurchaseListener listener) {
        PurchaseData purchaseData = request.getPurchaseData();
        try {
            int apiVersion;
            String token = purchaseData.getPurchaseToken();
            // When no purchase token is present, the purchase id is sent instead with API version
            // 5; a token is sent with version 6.
            if (TextUtils.isEmpty(token)) {
                token = purchaseData.getPurchaseId();
                apiVersion = 5;
            } else {
                apiVersion = 6;
            }

            Logger.info(TAG, "Consuming api: " +
                    apiVersion + ", purchaseToken: " + token);

            // Runs on a worker thread; the result is posted to the main thread.
            Bundle extraParams = IapHelper.createPurchaseBundle(request, libraryVersion);
            int responseCode = IapHelper.getResponseCode(
                    service.consumePurchase(apiVersion, context.getPackageName(),
                    token, extraParams), TAG);

            if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                Logger.info(TAG, "Successfully consumed purchaseToken: " + token);
            } else {
                Logger.info(TAG, "Error consuming purchaseData with purchaseToken. Response code: " + responseCode);
            }
            postResult(responseCode, purchaseData, listener);
        } catch (Exception e) {
            Logger.warn(TAG, "Error consuming purchaseData; ex: " + e);
            postResult(1007, null, listener);
        }
    }

    /**
     * Submits the task and arms its timeout. It returns null when submission throws, and every
     * caller treats that as the service being unavailable.
     */
    private Future runWithTimeout(Callable callable, long millis, Runnable onTimeout) {
        try {
            Future future = getExecutor().submit(callable);
            scheduleTimeout(future, millis, onTimeout);
            return future;
        } catch (Exception e) {
            Logger.warn(TAG, "Async task throws exception " + e);
        }
        return null;
    }

    /**
     * The check runs on the main thread. If the task is still unfinished, it is cancelled with
     * interruption and onTimeout runs; a null onTimeout just cancels.
     */
    private void scheduleTimeout(final Future future, long millis, final Runnable onTimeout) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    Logger.warn(TAG, "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, (long) (millis * 0.95));
    }

    private void shutdownExecutor() {
        if (executor != null) {
            // shutdownNow interrupts any running tasks, so their postToMain calls see the
            // interrupt and post nothing.
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void startPurchase(final PurchaseRequest request, final PurchaseListener listener) {
        if (!isReady()) {
            listener.onResult(getResult(1007), null);
            return;
        }

        if (isPackageMissing()) {
            listener.onResult(getResult(11), null);
            return;
        }

        PurchaseData purchaseData = request.getPurchaseData();
        // Verify the arguments.
        if (TextUtils.isEmpty(purchaseData.getPurchaseToken()) &&
                TextUtils.isEmpty(purchaseData.getPurchaseId())) {
            Logger.warn(TAG, "Please fix the input params. purchaseData with purchaseToken can't be null.");
            listener.onResult(getResult(1003), null);
            return;
        }

        Future future = runWithTimeout(new Callable() {
            @Override
            public Void call() {
                consumePurchase(request, listener);
                return null;
            }
        }, EXTENDED_TASK_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                listener.onResult(getResult(1009), null);
            }
        });

        if (future == null) {
            listener.onResult(getUnavailableResult(), null);
        }
    }

    private void launchLoginFlow(Activity activity, Bundle extra, final PurchaseFlowCallback listener) {
        // The receiver is bound to mainHandler, so the result code from ProxyActivity reaches the
        // callback on the main thread.
        ResultReceiver purchaseResultReceiver = new ResultReceiver(mainHandler) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                listener.onFlowResult(getResult(resultCode));
            }
        };

        // On API 23 and above the PendingIntent is made immutable; on older versions only
        // FLAG_UPDATE_CURRENT is set.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,
                (Intent) extra.getParcelable("loginIntent"),
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent(activity, ProxyActivity.class);
        intent.putExtra("result_receiver", purchaseResultReceiver);
        intent.putExtra("loginIntent", pendingIntent);
        activity.startActivity(intent);
    }

    @Override
    public void launchPurchaseFlow(final Activity activity, final PurchaseFlowCallback listener) {
        if (!isReady()) {
            listener.onFlowResult(getResult(1007));
            return;
        }

        if (isPackageMissing()) {
            listener.onFlowResult(getResult(11));
            return;
        }

        Future future = runWithTimeout(new Callable<Bundle>() {
            @Override
            public Bundle call() throws RemoteException {
                // Uses API version 5 for the login bundle, unlike the version 6 used by most other
                // calls.
                return service.getLoginBundle(5, context.getPackageName());
            }
        }, DEFAULT_TASK_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                listener.onFlowResult(getResult(1009));
            }
        });

        try {
            // This blocks the calling thread for up to 5 s. A null future makes get throw
            // NullPointerException, which the generic catch below reports as 1007.
            Bundle extra = (Bundle) future.get(DEFAULT_TASK_TIMEOUT, TimeUnit.MILLISECONDS);
            int response = IapHelper.getResponseCode(extra, TAG);

            if (response != BILLING_RESPONSE_RESULT_OK) {
                Logger.warn(TAG, "Unable to login, Error response code: " + response);
                listener.onFlowResult(getResult(response));
                return;
            }

            launchLoginFlow(activity, extra, listener);
        } catch (TimeoutException | CancellationException e) {
            Logger.warn(TAG, "Time out while launching purchasing flow: ; try to reconnect");
            listener.onFlowResult(getResult(1007));
        } catch (Exception e) {
            Logger.warn(TAG, "Exception while launching login flow; try to reconnect");
            listener.onFlowResult(getResult(1007));
        }
    }

    @Override
    public IapResult launchGameRequest(final Activity activity, final GameRequest request) {
        if (!isReady()) {
            return reportResult(getResult(1007));
        }

        if (isPackageMissing()) {
            return reportResult(getResult(11));
        }

        // buy intent.
        final String productId = request.getProductId();
        final String gameUserId = request.getGameUserId();
        final String productType = request.getProductType();
        final String payload = request.getPayload();

        if (productId == null) {
            Logger.warn(TAG, "Please fix the input params. product ID can't be null.");
            return reportResult(getResult(1003));
        }

        if (productType == null) {
            Logger.warn(TAG, "Please fix the input params. productType can't be null.");
            return reportResult(getResult(1003));
        }

        // The size is measured in bytes of the platform default charset, so a 201-byte payload is
        // rejected with 1003 even if it has fewer characters.
        if (payload != null && payload.getBytes().length > 200) {
            Logger.warn(TAG, "Please fix the input params. payload can't be over size.");
            return reportResult(getResult(1003));
        }

        Logger.info(TAG, "Constructing buy intent for " + productId + ", item type: " + productType);

        final Bundle iapExtra = IapHelper.createGameBundle(request, libraryVersion);

        Future future = runWithTimeout(new Callable<Bundle>() {
            @Override
            public Bundle call() throws RemoteException {
                return service.getBuyIntentBundle(6, context.getPackageName(), productId, gameUserId, productType, payload, iapExtra);
            }
        }, DEFAULT_TASK_TIMEOUT, null);

        try {
            Bundle extra = (Bundle) future.get(DEFAULT_TASK_TIMEOUT, TimeUnit.MILLISECONDS);
            int response = IapHelper.getResponseCode(extra, TAG);

            if (response != BILLING_RESPONSE_RESULT_OK) {
                Logger.warn(TAG, "Unable to buy item, Error response code: " + response);
                return reportResult(getResult(response));
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,
                    (Intent) extra.getParcelable("purchaseIntent"),
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intent = new Intent(activity, ProxyActivity.class);
            // Every game request shares the single purchaseResultReceiver field, so all purchase
            // outcomes go to the one update listener.
            intent.putExtra("result_receiver", purchaseResultReceiver);
            intent.putExtra("purchaseIntent", pendingIntent);
            activity.startActivity(intent);
        } catch (TimeoutException | CancellationException e) {
            Logger.warn(TAG, "Time out while launching purchasing flow: ; for productId: " + productId + "; try to reconnect");
            return reportResult(getResult(1009));
        } catch (Exception e) {
            Logger.warn(TAG, "Exception while launching purchasing flow: ; for productId: " + productId + "; try to reconnect");
            return reportResult(getResult(1007));
        }

        // Success.
        return getResult(BILLING_RESPONSE_RESULT_OK);
    }

    /**
     * Field initializers run in textual order, so mainHandler is already set when this receiver is
     * built. If any returned purchase fails verification, the listener gets 1005 and no list. A
     * null purchase list skips verification and is passed on with the service's code.
     */
    private final ResultReceiver purchaseResultReceiver = new ResultReceiver(mainHandler) {
        public void onReceiveResult(int responseCode, Bundle resultData) {
            PurchaseUpdateListener listener = serviceManager.getListener();
            if (listener == null) {
                Logger.warn(TAG, "PurchasesUpdatedListener is null - no way to return the response.");
                return;
            }

            List<PurchaseData> purchases = IapHelper.parsePurchases(resultData);
            try {
                if (purchases != null) {
                    for (PurchaseData purchase : purchases) {
                        if (!verifyPurchase2(purchase.getPurchaseJson(), purchase.getSignature())) {
                            throw new IapException(1005);
                        }
                    }
                }
                listener.onPurchasesUpdated(getResult(responseCode), purchases);
            } catch (IapException e) {
                listener.onPurchasesUpdated(getResult(e.getCode()), null);
            }
        }
    };

    @Override
    public void launchSubscriptionFlow(final Activity activity, final PurchaseFlowCallback listener) {
        ResultReceiver subsResultReceiver = new ResultReceiver(mainHandler) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (listener != null) {
                    listener.onFlowResult(getResult(resultCode));
                }
            }
        };

        Intent subscriptionIntent = new Intent(activity, ProxyActivity.class);
        subscriptionIntent.setAction("action_download");
        subscriptionIntent.putExtra("result_receiver", subsResultReceiver);
        subscriptionIntent.putExtra("connection_info", storeConfig);
        activity.startActivity(subscriptionIntent);
    }

    @Override
    public void consumeAsync(final String productType, final QueryListener listener) {
        if (!isReady()) {
            // No Active Connection
            listener.onQueryResult(getResult(1007), null);
            return;
        }

        if (isPackageMissing()) {
            listener.onQueryResult(getResult(11), null);
            return;
        }

        if (TextUtils.isEmpty(productType)) {
            Logger.warn(TAG, "Please provide a valid Product type.");
            listener.onQueryResult(getResult(1003), null);
            return;
        }

        Future future = runWithTimeout(new Callable() {
            @Override
            public Void call() {
                final PurchaseData.PurchaseResult purchaseResult = queryPurchases(productType);
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryResult(purchaseResult.getResult(), purchaseResult.getItems());
                    }
                });
                return null;
            }
        }, EXTENDED_TASK_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                listener.onQueryResult(getResult(1009), null);
            }
        });

        if (future == null) {
            // The task could not be submitted, report the failure here
            listener.onQueryResult(getUnavailableResult(), null);
        }
    }

    @Override
    public void queryProductDetails(final ProductDetailsListener listener) {
        if (!isReady()) {
            listener.onProductDetails(getResult(1007), null);
            return;
        }

        if (isPackageMissing()) {
            listener.onProductDetails(getResult(11), null);
            return;
        }

        final Bundle extra = IapHelper.createVersionInfoBundle(libraryVersion);

        Future future = runWithTimeout(new StoreInfoCallable(this, extra, listener), EXTENDED_TASK_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                listener.onProductDetails(getResult(1009), null);
            }
        });

        if (future == null) {
            // The task could not be submitted, report the failure here
            listener.onProductDetails(getUnavailableResult(), null);
        }
    }

    @Override
    public void startConnection(final ConsumeListener listener) {
        if (isReady()) {
            Logger.info(TAG, "Service connection is valid. No need to re-initialize.");
            listener.onSetupFinished(getResult(BILLING_RESPONSE_RESULT_OK));
            return;
        } else if (connectionState == CLIENT_CONNECTING) {
            Logger.warn(TAG, "Client is already in the process of connecting to purchasing service.");
            listener.onSetupFinished(getResult(5));
            return;
        } else {
            // Start a new instance of the service.
            connectionState = CLIENT_CONNECTING;
            serviceManager.register();

            Logger.info(TAG, "Starting in-app purchase client setup.");
            serviceConnection = new PurchaseServiceConnection(listener);
        }

        try {
            StoreConfig.ServiceConfig config = getServiceConfig();
            // The implicit action intent limited to the configured package is resolved to a
            // concrete component. The copy then carries that explicit component and the library
            // version extra.
            Intent serviceIntent = new Intent(config.action);
            serviceIntent.setPackage(config.packageName);

            ResolveInfo resolveInfo = resolveService(serviceIntent);
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            String packageName = serviceInfo.packageName;
            String className = serviceInfo.name;

            checkVersion(packageName, config.minVersion);

            ComponentName component = new ComponentName(packageName, className);
            Intent serviceIntent2 = new Intent(serviceIntent);
            serviceIntent2.setComponent(component);
            serviceIntent2.putExtra("inAppSdkLibraryVersion", libraryVersion);

            // A true return only means binding started. A false return resets the state and
            // reports 3 right away.
            if (context.bindService(serviceIntent2, serviceConnection, 1)) {
                Logger.info(TAG, "Service was bonded successfully.");
            } else {
                connectionState = CLIENT_DISCONNECTED;
                Logger.warn(TAG, "Connection to Purchase service is blocked.");
                listener.onSetupFinished(getResult(3));
            }
        } catch (SecurityException ex) {
            connectionState = CLIENT_DISCONNECTED;
            Logger.info(TAG, "Purchase service security exception");
            listener.onSetupFinished(getResult(9));
        } catch (ServiceUnavailableException ex) {
            connectionState = CLIENT_DISCONNECTED;
            Logger.info(TAG, "Purchase service unavailable on device. : " + ex.responseCode);
            listener.onSetupFinished(getResult(ex.responseCode));
        } catch (Exception ex) {
            connectionState = CLIENT_DISCONNECTED;
            Logger.error(TAG, "Purchase service exception: ", ex);
            listener.onSetupFinished(getResult(2));
        }
    }

    @Override
    public void endConnection() {
        try {
            serviceManager.unregister();
            if (serviceConnection != null) {
                serviceConnection.disconnect();
            }

            if (serviceConnection != null && service != null) {
                Logger.info(TAG, "Unbinding from service.");
                context.unbindService(serviceConnection);
                serviceConnection = null;
            }

            service = null;
            shutdownExecutor();
        } catch (Exception e) {
            Logger.warn(TAG, "There was an exception while ending connection: " + e);
        } finally {
            connectionState = CLIENT_CLOSED;
        }
    }
}
