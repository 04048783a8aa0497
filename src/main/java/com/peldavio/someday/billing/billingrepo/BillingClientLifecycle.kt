/*
 * Connects the app to Google Play Billing and drives a buy-then-consume cycle for one-time in-app
 * products on behalf of the hosting MainActivity. A lifecycle owner's onCreate builds a fresh
 * client and connects, and onDestroy ends the connection. A successful setup queries owned
 * purchases. Both that query and purchase updates feed processPurchases, which skips a list equal
 * to the previous one and otherwise consumes each completed purchase. Each successful consume is
 * reported to MainActivity. queryProductDetails leads through onProductDetailsResponse to
 * launching the purchase screen, and lost connections are retried with growing delays from a
 * shared counter.
 */
package com.peldavio.someday.billing.billingrepo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.util.AppState
import app.util.Logger
import app.util.PurchasePrefs
import app.util.SomeDayPrefs
import app.util.UserActivityDatabase
import com.afollestad.materialdialogs.CustomDialog
import com.afollestad.materialdialogs.DialogAction
import com.peldavio.someday.R
import com.peldavio.someday.activity.MainActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow

/**
 * Built only through getInstance, so all callers share one instance, its flows and LiveData. The
 * default scope uses a SupervisorJob, so a failed child does not cancel the others.
 */
class BillingClientLifecycle private constructor(
    private val applicationContext: Context,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : DefaultLifecycleObserver, BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener, PurchasesUpdatedListener {

    /**
     * Holds one attempt counter for the whole process. Only onBillingSetupFinished with an OK
     * result resets it, so disconnects keep counting across separate retries until a setup
     * succeeds.
     */
    private object RetryPolicy {
        private val maxRetries = 3
        private val baseDelayMillis = 500
        private val timeoutMillis = 2000L
        private var attemptCounter = AtomicInteger(1)

        fun retryWithBackoff(block: () -> Unit) {
            CoroutineScope(Job() + Dispatchers.Main).launch {
                // Each call takes the next attempt number, and retries run only while it stays
                // below maxRetries. From the starting value of 1 that allows just two scheduled
                // reconnects.
                val attempt = attemptCounter.getAndIncrement()
                if (attempt < maxRetries) {
                    // The delay doubles per attempt. Attempt 1 waits 2^1 × 500 = 1000 ms and
                    // attempt 2 waits 2000 ms. Attempt 3 is not below 3, so the block never runs.
                    val delayMillis = (2f.pow(attempt) * baseDelayMillis).toLong()
                    delay(delayMillis)
                    block()
                }
            }
        }

        fun resetAttempts() {
            attemptCounter.set(1)
        }
    }

    /**
     * Replaced by a new client in every onCreate. Methods that touch it before the first onCreate
     * would find it uninitialized, which queryOneTimeProductPurchases checks explicitly.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Assigned only when the owner passed to onCreate is a MainActivity. Dialogs, preferences,
     * consume callbacks and the billing flow all read it.
     */
    lateinit var mActivity: MainActivity
    lateinit var dbHelper: UserActivityDatabase

    /**
     * Neither private flow is assigned anywhere in this class, so productDetails and purchases
     * keep their initial empty lists.
     */
    private val productDetailsState = MutableStateFlow<List<ProductDetails>>(emptyList())
    private val purchasesState = MutableStateFlow<List<Purchase>>(emptyList())

    val productDetails = productDetailsState.asStateFlow()
    val purchases = purchasesState.asStateFlow()

    /**
     * These LiveData fields are public but are never posted to by this class.
     */
    val productLiveData = MutableLiveData<List<ProductDetails>>()
    val purchaseLiveData = MutableLiveData<List<Purchase>>()
    val connectionLiveData = MutableLiveData<Boolean>()

    /**
     * Holds the last purchase list that processPurchases acted on. It is used to drop a repeated
     * delivery of an equal list.
     */
    private var lastPurchases: List<Purchase>? = null

    /**
     * Requires dbHelper, which is set only by an onCreate whose owner is a MainActivity. Every
     * billing callback logs through here, so they all depend on that step having happened.
     */
    fun logMessage(type: String, message: String) {
        dbHelper.logActivity(type, message)
    }

    override fun onCreate(owner: LifecycleOwner) {
        Log.d(TAG, "ON_CREATE")

        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy().
        billingClient = BillingClient.newBuilder(applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // The client was just built, so it is not yet connected. The activity and database are
        // captured before startConnection, because the setup callback logs through dbHelper.
        if (!billingClient.isReady) {
            if (owner is MainActivity) {
                mActivity = owner
                dbHelper = UserActivityDatabase(mActivity)
            }

            Log.d(TAG, "BillingClient: Start connection...")
            billingClient.startConnection(this)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * Ends the connection only if it is ready. The next onCreate builds a new client instead of
     * reusing this one.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        logMessage("billing", "onDestroy")

        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store here.
        if (billingClient.isReady) {
            logMessage("billing", "BillingClient can only be used once -- closing connection")
            billingClient.endConnection()
        }
    }

    /**
     * In order to make purchases, you need the [ProductDetails] for the item.
     * This is an asynchronous call that will receive a result in [onProductDetailsResponse].
     */
    fun queryProductDetails(sku: String) {
        // Asks for exactly one product, typed as a one-time in-app item. The result arrives
        // asynchronously in onProductDetailsResponse, which launches the purchase flow immediately
        // on success.
        val product1 = ArrayList<QueryProductDetailsParams.Product>()
        product1.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(BillingClient.ProductType.INAPP)
                .build())

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(product1)

        billingClient.queryProductDetailsAsync(params.build(), this)
    }

    /**
     * Called by the Billing Library when purchases are updated.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        logMessage("billing", "onPurchasesUpdated : $responseCode $debugMessage")

        // Only OK, ERROR and ITEM_ALREADY_OWNED get handling. Every other code, such as a user
        // cancel, is just logged above.
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases == null) {
                    logMessage("billing", "onPurchasesUpdated : null purchase list")
                    // A null list is passed on unchanged, and processPurchases then does nothing
                    // beyond logging.
                    processPurchases(null)
                } else {
                    processPurchases(purchases)
                }
            }

            BillingClient.BillingResponseCode.ERROR -> {
                Logger.logCrashlytics("onPurchasesUpdated : 6")

                // Uses the persisted count returned by SomeDayPrefs to choose the dialog. For
                // example, a returned count of 2 against an iapFailCount of 3 shows the first
                // dialog, and a count of 3 shows the second.
                val failedCount = SomeDayPrefs.incrementIapFailedCount(mActivity)

                val maxRetries = AppState.iapFailCount

                if (failedCount < maxRetries) {
                    val title = "결제 실패 안내"
                    var message = AppState.iapFailMessage1
                    var dialog = CustomDialog.Builder(mActivity)

                    dialog.setTitleColor(ContextCompat.getColor(mActivity, R.color.text_black_4))
                    dialog.setTitle(title)
                    dialog.setMessage(message)
                    dialog.setFirstButtonText("구글 결제내역 보기")
                    dialog.setSecondButtonText("확인")
                    // The first dialog's first button opens the payment history page. The second
                    // dialog instead wires its second button to the support request.
                    dialog.setFirstButtonListener { dialog, action -> openGooglePay(dialog, action) }
                    dialog.setCancelable(false)
                    dialog.show()
                } else {
                    val title = "결제 실패 안내"
                    var message = AppState.iapFailMessage2
                    var dialog2 = CustomDialog.Builder(mActivity)

                    dialog2.setTitleColor(ContextCompat.getColor(mActivity, R.color.text_black_4))
                    dialog2.setTitle(title)
                    dialog2.setMessage(message)
                    dialog2.setFirstButtonText("확인")
                    dialog2.setSecondButtonText("계좌입금 문의하기")
                    dialog2.setSecondButtonListener { dialog, action -> onContactSupportClick(dialog, action) }
                    dialog2.setCancelable(false)
                    dialog2.show()
                }

                logMessage(
                    "billing", "onPurchasesUpdated : ${billingResult.responseCode} : " +
                            "$failedCount : ${billingResult.debugMessage}"
                )
            }

            // An already-owned item is re-queried, so the owned purchase flows back through
            // processPurchases and gets consumed.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                queryOneTimeProductPurchases()
            }
        }
    }

    /**
     * Consumes the given purchases unless they match the last processed list.
     */
    private fun processPurchases(purchases: List<Purchase>?) {

        logMessage("billing", "processPurchases: ${purchases?.size} purchase(s)")

        // A null list ends here with no state change. A non-null list is compared with
        // lastPurchases, and that comparison also records it as the new baseline.
        purchases?.let {
            if (isSamePurchaseList(it)) {
                logMessage("billing", "processPurchases: Purchase list has not changed")
                return
            }

            // Consume every purchase so the product can be bought again.
            consumePurchases(it)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        logMessage("billing", "onBillingSetupFinished : $responseCode $debugMessage")
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // A successful connection clears the reconnect counter. It then pulls existing
            // purchases so anything left unconsumed from earlier is handled.
            RetryPolicy.resetAttempts()
            // The billing client is ready. You can query purchases and product details here
            queryOneTimeProductPurchases()
        }
    }

    /**
     * Check Google Play Store for purchases.
     */
    fun queryOneTimeProductPurchases() {
        // Does nothing before the first onCreate. If the client is not ready, it starts a
        // connection but still issues the query right away, without waiting for setup to finish.
        if (::billingClient.isInitialized) {
            if (!billingClient.isReady) {
                logMessage("billing", "queryOneTimeProductPurchases: BillingClient is not ready")

                // Retry the connection to the Google Play Store
                billingClient.startConnection(this)
            }

            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(),
                this
            )
        }
    }

    /**
     * List of all product purchases made.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        // The result code is not checked here. Whatever list the library returns goes through the
        // same duplicate check and consume path as live updates.
        processPurchases(purchasesList)
    }

    /**
     * Saves and consumes each completed purchase.
     */
    private fun consumePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Pending or unspecified purchases are skipped without being saved or consumed. They
            // come back through a later query or update once their state changes.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                logMessage("billing", "purchase not completed : ${purchase.purchaseState}")
                continue
            }

            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            // Save purchase
            var prefs = PurchasePrefs(mActivity)
            // The purchase is saved before the consume is requested, so it is stored even if
            // consuming later fails.
            prefs.savePurchase(purchase)
            purchase.originalJson

            // The lambda captures the Purchase object, so the callback can hand the full purchase,
            // not just the returned token, to MainActivity.
            billingClient.consumeAsync(consumeParams) { billingResult: BillingResult, purchaseToken: String ->
                onConsumeResponse(billingResult, purchase, purchaseToken)
            }
        }
    }
    /**
     * Only an OK consume reaches completePurchase. A failed consume is logged, and the purchase
     * stays owned, so a later ITEM_ALREADY_OWNED or purchase query offers it again.
     */
    private fun onConsumeResponse(billingResult: BillingResult, purchase: Purchase, purchaseToken: String) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage


        if (responseCode == BillingClient.BillingResponseCode.OK) {
            logMessage("billing", "consumed ok")
            mActivity.completePurchase(purchase, null,-1, 0)
        } else {
            logMessage("billing", "fail $responseCode : $debugMessage")
        }
    }

    /**
     * Retries the connection to Google Play with backoff.
     */
    override fun onBillingServiceDisconnected() {
        logMessage("billing", "onBillingServiceDisconnected")

        // The retry only starts a new connection if the client is not ready. Success leads back to
        // onBillingSetupFinished, which resets the counter.
        RetryPolicy.retryWithBackoff {
            connectToPlayBillingService()
        }
    }

    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {

        // The raw code is converted by BillingResponseUtil, and its helpers decide the branch
        // below.
        val response = BillingResponseUtil.unwrap(billingResult.responseCode)
        val debugMessage = billingResult.debugMessage

        logMessage("billing", "onProductDetailsResponse : ${BillingResponseUtil.describe(response)} $debugMessage")

        // Only the OK branch acts on the list. The recoverable and other branches differ only in
        // log level and trigger no retry.
        when {
            BillingResponseUtil.isOk(response) -> processProductDetails(productDetailsList)
            BillingResponseUtil.isRecoverable(response) -> {
                Log.w(TAG, "onProductDetailsResponse - Unexpected error: $response $debugMessage")
            }
            else -> Log.e(TAG, "onProductDetailsResponse: $response $debugMessage")
        }
    }

    /**
     * Proceeds to the purchase flow.
     * This prompts the purchaser with the different payment and purchase delivery methods.
     * Shows in-app user interface.
     */
    private fun processProductDetails(productDetailsList: List<ProductDetails>) {
        // An empty list means no requested product was found, so nothing is launched.
        if (productDetailsList.isEmpty()) {
            Log.e(TAG, "processProductDetails: Found null ProductDetails. " +
                    "Check to see if the products you requested are correctly published in the Google Play Console.")
        } else {
            // Builds the account id as the stored user number times three, a dash, then a
            // time-based tag. For example, user 7 at time 1000 in a non-debug build gives
            // "21-play_1000".
            val userNo = SomeDayPrefs.getUserNo(mActivity) * 3
            val currentTimeMillis = System.currentTimeMillis()

            val deviceId = if(Logger.debugEnabled) "play_dev_$currentTimeMillis" else "play_$currentTimeMillis"
            val obfuscatedAccountId = "$userNo-${deviceId}"

            // A billing flow is launched for every returned product. queryProductDetails asks for
            // a single product, so normally this happens once.
            for (productDetails in productDetailsList) {
                val productDetailsParamsList =
                    listOf(
                        ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )

                val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(obfuscatedAccountId)

                val billingFlowParams = billingFlowParamsBuilder.build()

                billingClient.launchBillingFlow(mActivity, billingFlowParams)
            }
        }
    }

    /**
     * Uses List equality, which compares elements in order with equals. A different list replaces
     * the baseline, so after A, B, A the third list still counts as new.
     */
    private fun isSamePurchaseList(purchases: List<Purchase>): Boolean {
        val isSame = purchases == lastPurchases

        if (!isSame) {
            lastPurchases = purchases
        }

        return isSame
    }

    /**
     * Returns whether a connection attempt was started, but the only caller ignores the result.
     */
    private fun connectToPlayBillingService(): Boolean {
        logMessage("billing", "connectToPlayBillingService")

        if (!billingClient.isReady) {
            billingClient.startConnection(this)
            return true
        }

        return false
    }

    private fun openGooglePay(dialog:CustomDialog, action: DialogAction) {
        val url = "https://pay.google.com"

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val bundle = Bundle()
        // Adds a "new_window" boolean extra to the view intent. The address opens in whatever app
        // handles ACTION_VIEW for it.
        bundle.putBoolean("new_window", true)
        intent.putExtras(bundle)
        mActivity.startActivity(intent)
    }

    /**
     * Both dialog arguments are ignored. The click is handed to MainActivity.sendAskProposal.
     */
    private fun onContactSupportClick(dialog:CustomDialog, action: DialogAction) {
        mActivity.sendAskProposal()
    }

    companion object {
        @Volatile
        private var instance: BillingClientLifecycle? = null

        /**
         * Double-checked locking means the first caller creates the instance inside the lock, and
         * later calls return the volatile field without locking. The context from the first call
         * is kept for the process lifetime.
         */
        fun getInstance(applicationContext: Context): BillingClientLifecycle {
            return instance ?: synchronized(this) {
                instance ?: BillingClientLifecycle(applicationContext).also { instance = it }
            }
        }
    }

}

private const val TAG = "BillingLifecycle"
