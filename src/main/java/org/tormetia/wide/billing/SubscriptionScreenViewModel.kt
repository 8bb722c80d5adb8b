/*
 * Keeps the subscription screen's state in state flows: whether the "sand_premium" subscription is
 * active, the products on offer, two loading flags and an error message. Creating the view model
 * runs the status check at once. The check reads the repository's cached status and loads the
 * product list only when the subscription is not active. Starting a purchase registers a listener
 * that reruns the check when purchases change, and it clears the cached status first.
 */
package org.tormetia.wide.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.tormetia.wide.billing.data.PlayBillingRepository
import org.tormetia.wide.billing.data.RepositoryPurchasesUpdatedListener

class SubscriptionScreenViewModel(
    application: Application
) : AndroidViewModel(application) {
    /**
     * Loaded only when the subscription is inactive, so an active result leaves whatever list was
     * set before.
     */
    private val _availableProducts = MutableStateFlow<List<ProductDetails>>(emptyList())
    val availableProducts: StateFlow<List<ProductDetails>> = _availableProducts

    private val _subscriptionActive = MutableStateFlow(false)
    var subscriptionActive: StateFlow<Boolean> = _subscriptionActive

    private val _isSubscriptionLoading = MutableStateFlow(false)
    val isSubscriptionLoading: StateFlow<Boolean> = _isSubscriptionLoading

    private val _isBillingLoading = MutableStateFlow(false)
    val isBillingLoading: StateFlow<Boolean> = _isBillingLoading

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    init {
        isSubscriptionActive()
    }
    /**
     * Runs on the IO dispatcher. The loading flag is read before the coroutine starts but set
     * inside it. An exception leaves subscriptionActive at its old value and sets the error
     * message.
     */
    fun isSubscriptionActive() {
        // Prevent duplicate loading
        if (_isSubscriptionLoading.value) return
        viewModelScope.launch(Dispatchers.IO) {
            _isSubscriptionLoading.value = true
            _errorMessage.value = null
            Log.d("RemoveAdsView", "isSubscriptionActive: ")
            try {
                val isActive = PlayBillingRepository.isSubscriptionActiveCache(
                    "sand_premium",
                )
                // Products are only needed when there is no active subscription
                if (!isActive) {
                    _availableProducts.value = PlayBillingRepository.getProductsList()
                }
                // Set after the products load, so if getProductsList throws, the status is not
                // updated.
                _subscriptionActive.value = isActive

            } catch (e: Exception) {
                _errorMessage.value = "Failed to check subscription status"
                e.printStackTrace()
            } finally {
                _isSubscriptionLoading.value = false
            }
        }
    }

    /**
     * Builds a purchase request with one product and the chosen offer's token, then hands it to
     * the billing client with the given activity.
     */
    fun launchBillingFlow(
        activity: Activity,
        productDetails: ProductDetails,
        offerDetails: ProductDetails.SubscriptionOfferDetails
    ) {
        if (_isBillingLoading.value) return

        viewModelScope.launch {
            _isBillingLoading.value = true
            _errorMessage.value = null
            try {
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerDetails.offerToken)
                        .build()
                )

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()

                // Re-check the subscription once the purchase result arrives
                PlayBillingRepository.setRepositoryPurchasesUpdatedListener(object : RepositoryPurchasesUpdatedListener {
                    override fun onPurchasesUpdated() {
                        isSubscriptionActive()
                    }
                })
                // Without this, the check run by the listener could return the status cached
                // before the purchase.
                PlayBillingRepository.clearSubscriptionActiveCache()
                val billingClient = PlayBillingRepository.getBillingClient()
                billingClient.launchBillingFlow(activity, billingFlowParams)


            } catch (e: Exception) {
                _errorMessage.value = "Failed to launch billing flow"
                e.printStackTrace()
            } finally {
                // Reset as soon as launchBillingFlow returns, so this flag covers only starting
                // the flow, not the time the purchase dialog is open.
                _isBillingLoading.value = false
            }
        }
    }
}
