/*
 * Wraps a Google Play Billing client as a process-wide singleton that must be set up with init
 * before any other member touches billingClient. Each suspend query first connects lazily through
 * ensureReady. getProductsList fetches details for one subscription product and falls back to an
 * empty list on any failure. isSubscriptionActive scans owned subscriptions, acknowledges the
 * purchased ones it passes, and stores its answer in a three-state cache.
 * isSubscriptionActiveCache reads that cache and clearSubscriptionActiveCache resets it. Purchase
 * updates from Play notify the registered repository listener first and then acknowledge each
 * reported purchase.
 */
package org.tormetia.wide.billing.data

import android.content.Context
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PlayBillingRepository {

    val TAG = PlayBillingRepository::class.simpleName



    /**
     * NA means no answer is stored yet, so the next cached check runs a fresh query; only
     * isSubscriptionActive sets ACTIVE or INACTIVE.
     */
    private var isSubscriptionActiveCache = SubscriptionStatus.NA
    private var repositoryPurchasesUpdatedListener: RepositoryPurchasesUpdatedListener? = null


    /**
     * The BillingResult is ignored here, and a null purchases list skips acknowledgement.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { _, purchases ->
            repositoryPurchasesUpdatedListener?.onPurchasesUpdated()
            Log.d(TAG, ":Purchases Updated. ")
            purchases?.forEach { handlePurchase(it) }
        }


    private var params: PendingPurchasesParams = PendingPurchasesParams.newBuilder()
        .enableOneTimeProducts().build()

    /**
     * Accessing this before init throws UninitializedPropertyAccessException.
     */
    internal lateinit var billingClient: BillingClient

    fun init(context: Context) {
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(params)
            .build()
    }

    /**
     * Suspends until connected, so callers receive a ready client or the setup RuntimeException.
     */
    suspend fun getBillingClient(): BillingClient {
        ensureReady(billingClient)
        return billingClient
    }

    /**
     * Connects [client] if it isn't ready yet and suspends until the setup has finished.
     */
    private suspend fun ensureReady(client: BillingClient) {
        if (client.isReady) return
        suspendCoroutine<Unit> { cont ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Any code other than OK resumes with a RuntimeException carrying the debug
                    // message and code, which the suspended caller then throws.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        cont.resume(Unit)
                    } else {
                        cont.resumeWithException(
                            RuntimeException(
                                "Billing setup failed: ${billingResult.debugMessage} " +
                                    "(code ${billingResult.responseCode})"
                            )
                        )
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // Not surfaced as an error; the next call reconnects when the client isn't ready.
                }
            })
        }
    }

    suspend fun getProductsList(): List<ProductDetails> {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("sand_premium")
                .setProductType(BillingClient.ProductType.SUBS).build()
        )
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
        queryProductDetailsParams.setProductList(productList)

        // Connection and query run on the IO dispatcher, and failed setup is caught here too.
        // Callers therefore see the same empty list for an error as for no matching products.
        val productDetailsResult = withContext(Dispatchers.IO) {
            try {
                ensureReady(billingClient)
                billingClient.queryProductDetails(queryProductDetailsParams.build())
            } catch (e: Exception) {
                // On any failure, report an error result with no products.
                Log.d(TAG, "processPurchases: ")
                e.printStackTrace()
                ProductDetailsResult(
                    BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build(),
                    emptyList()
                )
            }
        }

        // A null details list is also turned into an empty list.
        return productDetailsResult.productDetailsList ?: emptyList()
    }

    fun setRepositoryPurchasesUpdatedListener(repositoryPurchasesUpdatedListener: RepositoryPurchasesUpdatedListener) {
        this.repositoryPurchasesUpdatedListener = repositoryPurchasesUpdatedListener
    }

    private enum class SubscriptionStatus {
        NA, ACTIVE, INACTIVE
    }

    /**
     * Unlike getProductsList, a setup failure propagates to the caller. For example, given a
     * pending purchase of X and then a purchased one listing skuName, the pending one is skipped,
     * the second is acknowledged, ACTIVE is cached and true is returned.
     */
    suspend fun isSubscriptionActive(skuName: String): Boolean {

        Log.d(TAG, "isSubscriptionActive: ")
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()

        // uses queryPurchases for active subscriptions
        val purchaseResult = withContext(Dispatchers.IO) {
            ensureReady(billingClient)
            billingClient.queryPurchasesAsync(params)
        }
        purchaseResult.purchasesList.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                handlePurchase(purchase)
                Log.d(TAG, "isSubscriptionActive: " + purchase.products)
                // The early return stops the scan, so purchases after the first match are not
                // acknowledged by this call.
                if (purchase.products.contains(skuName)) {
                    isSubscriptionActiveCache = SubscriptionStatus.ACTIVE
                    return true
                }
            }
        }
        // This is reached when no PURCHASED entry lists skuName, including when the list is empty.
        isSubscriptionActiveCache = SubscriptionStatus.INACTIVE
        return false
    }

    private fun handlePurchase(purchase: Purchase) {
        // Acknowledgement is requested only for unacknowledged purchases, so repeated scans don't
        // resend it.
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
            billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) {

            }
        }
    }
    fun clearSubscriptionActiveCache() {
        isSubscriptionActiveCache = SubscriptionStatus.NA
    }

    /**
     * A stored ACTIVE or INACTIVE answer is returned without querying until
     * clearSubscriptionActiveCache resets it to NA.
     */
    suspend fun isSubscriptionActiveCache(skuName: String): Boolean {
        return when (isSubscriptionActiveCache) {
            SubscriptionStatus.NA -> isSubscriptionActive(skuName)
            SubscriptionStatus.ACTIVE -> true
            SubscriptionStatus.INACTIVE -> false
        }
    }
}
