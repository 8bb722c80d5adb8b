/*
 * Renders the subscription screen in Jetpack Compose from state flows exposed by
 * SubscriptionScreenViewModel, choosing between an active-premium card and a purchase view.
 * SubscriptionScreen collects the flows, asks the model once to check the subscription, and passes
 * products, a combined loading flag and any error down to RemoveAdsView. RemoveAdsView shows
 * exactly one state. For products, it builds a card per product with a button per offer, and a tap
 * sends the activity, product and offer back to model.launchBillingFlow. Two links to a policy
 * page and the store's subscription settings sit below either view.
 */
package org.tormetia.wide.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.android.billingclient.api.ProductDetails
import org.tormetia.wide.Constants

/**
 * Log tag for the logging in this file; as a top-level public const it is visible across the whole
 * package.
 */
const val TAG = "RemoveAdsView"

@Composable
fun SubscriptionScreen(
    activity: Activity,
    model: SubscriptionScreenViewModel = viewModel(),
    onPremiumSubscription: () -> Unit
) {
    // Each collectAsState turns a model flow into Compose state, so any new emission recomposes
    // the screen with the updated value.
    val isActive by model.subscriptionActive.collectAsState()
    val availableProducts by model.availableProducts.collectAsState()
    val isBillingLoading by model.isBillingLoading.collectAsState()
    val isSubscriptionLoading by model.isSubscriptionLoading.collectAsState()
    val errorMessage by model.errorMessage.collectAsState()

    // Keyed on Unit, the effect runs once when the screen enters composition and not on later
    // recompositions, so the subscription check is requested once per entry.
    LaunchedEffect(Unit) {
        model.isSubscriptionActive()
    }

    Column {
        if (!isActive) {
            // Both loading flags are merged so the spinner shows while either billing setup or the
            // subscription check is still in progress.
            RemoveAdsView(model, activity, availableProducts, isSubscriptionLoading || isBillingLoading, errorMessage)
        } else {
            PremiumSubscriptionActiveView()
        }
        ToSLinks(activity)
    }
    // The callback is called from the composable body, so it runs on every recomposition in which
    // isActive is true, not only on the first.
    if (isActive) {
        onPremiumSubscription()
    }
}

@Composable
@Preview()
fun SubscriptionScreenPreview() {
    // Builds the model directly instead of through viewModel(), passing a bare Application, and
    // ignores the premium callback.
    SubscriptionScreen(activity = Activity(), model = SubscriptionScreenViewModel(
        Application()
    )) { }
}

@Composable
private fun PremiumSubscriptionActiveView() {
    Column(modifier = Modifier
        .padding(16.dp)
        .fillMaxWidth()) {
        ElevatedCard(
            modifier = Modifier.fillMaxWidth()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Sand Premium",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "This app can be used with full functionality with sand premium.",
                        fontWeight = FontWeight.Normal,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        text = "Thank you for supporting us.",
                        fontWeight = FontWeight.Normal,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}

@Composable
private fun RemoveAdsView(
    model: SubscriptionScreenViewModel = viewModel(),
    activity: Activity,
    products: List<ProductDetails>,
    isLoading: Boolean,
    errorMessage: String?
) {
    // Runs on every recomposition of this view, logging how many products are currently held.
    Log.d(TAG, "RemoveAdsView: ${products.size}")
    Column(modifier = Modifier.padding(16.dp)) {
        // Branches are checked in order, so loading beats an error and an error beats products:
        // with isLoading true and an error message set, only the spinner appears.
        when {
            isLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .wrapContentSize(Alignment.Center)
                ) {
                    CircularProgressIndicator()
                }
            }

            errorMessage != null -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentSize(Alignment.Center)
                ) {
                    Text(
                        text = "Error: $errorMessage",
                        modifier = Modifier.padding(16.dp),
                        color = Color.Red,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // The disclosure text sits inside the loop, so it follows each product card; two
            // products give two cards, each with its own copy of the text.
            products.isNotEmpty() -> {
                Column {
                    products.forEach { details ->
                        SubscriptionsCard(details, model, activity)
                        Text(
                            text = "This app can be used without a subscription. With a subscription you get an ad-free experience. Payment will be charged to your Google Play account at " +
                                    "the confirmation of purchase. Subscriptions automatically renew unless canceled at least 24 hours before the current period ends. Manage or cancel subscriptions " +
                                    "in your Google Play account settings anytime.",
                            modifier = Modifier.padding(top = 8.dp),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }

            else -> {
                // Reached only when nothing is loading, no error is set and the product list is
                // empty.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentSize(Alignment.Center)
                ) {
                    Text(
                        text = "No products available.",
                        modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SubscriptionsCard(
    details: ProductDetails,
    model: SubscriptionScreenViewModel,
    activity: Activity,
) {
    // Loads the animation from the app's assets; composition stays null until loading finishes,
    // which is why the aspect ratio below needs a fallback.
    val composition by rememberLottieComposition(LottieCompositionSpec.Asset("lottie/anim-waving-hands.lottie"))

    ElevatedCard(
        modifier = Modifier.padding(vertical = 8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = details.name,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            // Both children take weight(1f), so the animation and the offer buttons split the row
            // width equally. With loaded bounds of 800 by 400, the ratio is 800 / 400f = 2.0, so
            // the animation is half as tall as it is wide.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Aspect ratio falls back to 1:1 until the composition is loaded
                LottieAnimation(
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio((composition?.bounds?.width() ?: 1) / (composition?.bounds?.height() ?: 1).toFloat()),
                    composition = composition,
                    iterations = Int.MAX_VALUE,
                )
                // Wraps the offer buttons onto further lines when they don't fit in their half of
                // the row.
                FlowRow(
                    modifier = Modifier
                        .padding(0.dp)
                        .weight(1f),
                    horizontalArrangement = Arrangement.Center,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // subscriptionOfferDetails can be null, in which case no buttons render.
                    // Otherwise there is one button per offer, so a base plan plus a trial offer
                    // yields two.
                    details.subscriptionOfferDetails?.forEach {
                        SubscribeButton(it) {
                            // The click carries the activity, the whole product and the chosen
                            // offer, so the model starts the purchase for that specific offer
                            // rather than just the product.
                            model.launchBillingFlow(
                                activity,
                                details,
                                it
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Clickable card for a single offer; the whole card is the touch target and forwards taps to
 * onClick.
 */
@Composable
private fun SubscribeButton(
    details: ProductDetails.SubscriptionOfferDetails,
    onClick: () -> Unit
) {
    ElevatedCard(
        modifier = Modifier
            .padding(start = 16.dp, top = 16.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors().copy(
            containerColor = MaterialTheme.colorScheme.primaryContainer
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        onClick = { onClick() },
    ) {
        Row(
            modifier = Modifier
                .padding(8.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One column per pricing phase, laid side by side; an offer with an introductory phase
            // followed by the regular phase shows two columns.
            details.pricingPhases.pricingPhaseList.forEach { phase ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The heading capitalises the converted billing period for the current locale
                    // and appends "ly"; if the conversion yields "month", it reads "Monthly".
                    Text(
                        text = Constants.convertIsoDurationToString(phase.billingPeriod).capitalize(
                            Locale.current
                        ) + "ly",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(modifier = Modifier.size(3.dp))
                    // formattedPrice comes from the billing library already formatted with its
                    // currency, and is paired here with the same converted period, giving the
                    // price followed by " / month" in that example.
                    Text(
                        text = "${phase.formattedPrice}"
                                + " / ${Constants.convertIsoDurationToString(phase.billingPeriod)}"
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ToSLinks(context: Context) {
    // Link row shown under either view; FlowRow lets the two links wrap onto separate lines on
    // narrow widths.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            modifier = Modifier
                .padding(16.dp)
                .clickable {
                    // Padding is applied before clickable here, so the 16dp margin around the text
                    // is not part of the touch area.
                    Constants.openIntentUri(
                        context,
                        "https://app-policy.example/privacy-policy.md"
                    )
                },
            text = "TERMS OF SERVICE",
            style = MaterialTheme.typography.labelSmall,
            textDecoration = TextDecoration.Underline
        )
        // Here clickable comes before padding, so the touch area includes the 16dp margin, unlike
        // the first link.
        Text(
            modifier = Modifier
                .clickable {
                    // The address carries the product id and the app package as query parameters
                    // for the store's subscription settings page.
                    Constants.openIntentUri(
                        context,
                        "https://play.google.com/store/account/subscriptions?sku=sand_premium&package=org.tormetia.wide"
                    )
                }
                .padding(16.dp),
            text = "MANAGE SUBSCRIPTIONS",
            style = MaterialTheme.typography.labelSmall,
            textDecoration = TextDecoration.Underline
        )
    }

}
