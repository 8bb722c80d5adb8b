// A stand-in for the Play Billing client (com.android.billingclient.api), which needs the Play Store:
// only the members the app calls. It connects at once, describes any product it is asked for,
// answers unpaid, and a billing flow ends without a purchase. Only a test's own call of
// BillingClient.recordPurchase records a purchase, which then reaches the app's listener. Each
// client starts with no purchases (a new app start under Robolectric is a fresh account).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ERROR = 6
    }

    object ProductType {
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases(params: PendingPurchasesParams) = apply { }

        fun build(): BillingClient = BillingClient(listener!!).also { latest = it }
    }

    private val purchases = CopyOnWriteArrayList<Purchase>()

    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    }

    /** The flow ends as if the user left it: no purchase, USER_CANCELED to the listener. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        Handler(Looper.getMainLooper()).post {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        }
        return result(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        purchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))
    }

    internal fun describeProducts(params: QueryProductDetailsParams) = ProductDetailsResult(
        result(BillingResponseCode.OK),
        params.productList.map { ProductDetails.describe(it.productId, it.productType) },
    )

    internal fun ownedPurchases(params: QueryPurchasesParams) = PurchasesResult(
        result(BillingResponseCode.OK),
        purchases.filter { it.productType == params.productType },
    )

    companion object {
        @Volatile
        private var latest: BillingClient? = null

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /**
         * For tests only (the app never calls it): records a paid subscription of [productId] on
         * the client built last (the app's) and hands it to its listener, as Play does after a
         * purchase.
         */
        @JvmStatic
        fun recordPurchase(productId: String): Purchase {
            val client = latest!!
            val purchase = Purchase(listOf(productId), ProductType.SUBS, "token-$productId-${client.purchases.size}")
            client.purchases.add(purchase)
            client.listener.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase))
            return purchase
        }

        private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class BillingResult private constructor(val responseCode: Int, val debugMessage: String) {
    class Builder internal constructor() {
        private var responseCode = BillingClient.BillingResponseCode.OK

        fun setResponseCode(responseCode: Int) = apply { this.responseCode = responseCode }

        fun build() = BillingResult(responseCode, "")
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ProductDetailsResult(billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class PurchasesResult(billingResult: BillingResult, val purchasesList: List<Purchase>)

/** The billing-ktx extensions: here they answer at once. */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    describeProducts(params)

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult = ownedPurchases(params)
