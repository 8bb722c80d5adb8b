/*
 * Tests the Menu's subscription dialog and PlayBillingRepository against BillingClient, with
 * purchases recorded by the test through recordPurchase. Before and after each test a version code
 * is stored and the repository's cached answer is cleared, so each launch queries billing again.
 * One test opens the dialog, reads the offers, clicks Monthly and waits for the view model to
 * replace its product list. Another records a purchase first and expects the premium view and its
 * callback. A third checks the cache's rules directly, and the last loads a Lottie asset.
 */
package org.tormetia.wide.billing

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.airbnb.lottie.LottieCompositionFactory
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.tormetia.wide.App
import org.tormetia.wide.AppHost
import org.tormetia.wide.billing.data.PlayBillingRepository
import org.tormetia.wide.saveCurrentVersionCode

/** J13: the Menu's Subscription dialog on the billing stand-in, which answers unpaid. */
@RunWith(AndroidJUnit4::class)
class SubscriptionScreenTest {
    @get:Rule
    val compose = AppHost.composeRule()
    private val app = ApplicationProvider.getApplicationContext<App>()

    /** The repository keeps the state for the process; each test is a new app start. */
    @Before
    @After
    fun fresh() {
        saveCurrentVersionCode(app, 136)
        PlayBillingRepository.clearSubscriptionActiveCache()
        // Robolectric ends each test's App with onTerminate, which drops its session: not while the App still starts it
        app.torrentSession
    }

    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun menuDialogListsOffersAndSubscribeEndsWithoutPurchase() {
        AppHost.launchMain().use { scenario ->
            compose.onNode(isSelectable() and hasText("Menu")).performClick()
            compose.onNodeWithText("Subscription").performClick()
            // Products load asynchronously, so this polls for up to 10 seconds before the other
            // texts are checked.
            waitFor(hasText("$1.99 / month"))
            listOf("sand_premium", "Monthly", "Yearly", "$19.99 / year").forEach { compose.onNodeWithText(it).assertExists() }

            lateinit var model: SubscriptionScreenViewModel
            // The view model is scoped to the current back stack entry. A provider on that entry
            // returns the same instance the dialog uses.
            scenario.onActivity { model = ViewModelProvider(it.navController!!.currentBackStackEntry!!)[SubscriptionScreenViewModel::class.java] }
            // Kept for an identity check: !== detects a new list even when its contents equal the
            // old one.
            val offered = model.availableProducts.value
            compose.onNodeWithText("Monthly").performClick()
            // The flow ends without a purchase, and the check that follows offers the product again
            compose.waitUntil(10_000) {
                // Each poll runs the main looper's queued tasks, so work posted there settles
                // before the condition is read.
                shadowOf(Looper.getMainLooper()).idle()
                model.availableProducts.value !== offered && !model.isSubscriptionLoading.value
            }
            compose.onNodeWithText("$1.99 / month").assertExists()
            compose.onNodeWithText("Sand Premium").assertDoesNotExist()
        }
    }

    @Test
    fun premiumViewAfterPurchase() {
        BillingClient.recordPurchase("sand_premium")
        var premium = false
        AppHost.launchMain().use { scenario ->
            scenario.onActivity { it.setContent { SubscriptionScreen(it) { premium = true } } }
            waitFor(hasText("Sand Premium"))
            compose.onNodeWithText("Thank you for supporting us.").assertExists()
            assertTrue(premium)
        }
    }

    @Test
    fun onlyThePremiumProductCountsAndPurchasesAreAcknowledged() = runBlocking {
        // recordPurchase returns the purchase. It comes back acknowledged even for a product that
        // does not count.
        assertTrue(BillingClient.recordPurchase("other_product").isAcknowledged)
        // A purchase of another product leaves sand_premium inactive.
        assertFalse(PlayBillingRepository.isSubscriptionActiveCache("sand_premium"))
        BillingClient.recordPurchase("sand_premium")
        // Answered from the cache until it is cleared
        assertFalse(PlayBillingRepository.isSubscriptionActiveCache("sand_premium"))
        PlayBillingRepository.clearSubscriptionActiveCache()
        // Once the cache is cleared, the query sees the sand_premium purchase recorded above.
        assertTrue(PlayBillingRepository.isSubscriptionActiveCache("sand_premium"))
    }

    @Test
    fun wavingHandsAnimationLoads() {
        val result = LottieCompositionFactory.fromAssetSync(app, "lottie/anim-waving-hands.lottie")
        // The exception's text becomes the failure message, so a failed load shows its cause.
        assertNotNull(result.exception?.toString(), result.value)
    }
}
