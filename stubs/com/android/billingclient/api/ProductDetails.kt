// A stand-in for the Play Billing client's product and purchase classes
// (com.android.billingclient.api): the members the app reads. See BillingClient.kt.
package com.android.billingclient.api

class ProductDetails private constructor(
    val name: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
) {
    class SubscriptionOfferDetails internal constructor(val offerToken: String, val pricingPhases: PricingPhases)

    class PricingPhases internal constructor(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase internal constructor(val billingPeriod: String, val formattedPrice: String)

    internal companion object {
        /** A product as Play would describe it: a subscription gets a monthly and a yearly offer. */
        fun describe(productId: String, productType: String) = ProductDetails(
            productId,
            if (productType != BillingClient.ProductType.SUBS) null
            else listOf("P1M" to "$1.99", "P1Y" to "$19.99").map { (period, price) ->
                SubscriptionOfferDetails("$productId-$period", PricingPhases(listOf(PricingPhase(period, price))))
            },
        )
    }
}

class Purchase internal constructor(val products: List<String>, internal val productType: String, val purchaseToken: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    val purchaseState = PurchaseState.PURCHASED

    var isAcknowledged = false
        internal set
}
