/*
 * Builds the app's menu screen: a vertically centered list holding a title with the version, a
 * subscription card, and a wrapping row of link and share buttons. Two saveable flags decide
 * whether the release notes dialog or the subscription dialog is shown. Tapping the title or the
 * subscription card sets its flag, and each dialog's close callback clears it, which removes the
 * dialog on the next recomposition. The version text is collected from the view model as Compose
 * state, so the title updates whenever that value changes.
 */
package org.tormetia.wide.menu

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import org.tormetia.wide.Constants
import org.tormetia.wide.MainActivity
import org.tormetia.wide.R
import org.tormetia.wide.ReleaseNotesDialog
import org.tormetia.wide.billing.SubscriptionScreen
import androidx.compose.runtime.collectAsState

private const val TAG = "MenuScreen"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuScreen(navController: NavHostController, activity: MainActivity, viewModel: MenuScreenViewModel = viewModel()) {
    val context = LocalContext.current
    // rememberSaveable keeps these flags through configuration changes such as rotation, so an
    // open dialog is shown again afterwards.
    var showReleaseNotesDialog by rememberSaveable{
        mutableStateOf(false)
    }
    var showSubscriptionScreen by rememberSaveable{
        mutableStateOf(false)
    }

    if (showReleaseNotesDialog) {
        // The trailing lambda is the dialog's close callback. Setting the flag to false drops the
        // dialog from the next composition.
        ReleaseNotesDialog {
            showReleaseNotesDialog = false
        }
    }
    if (showSubscriptionScreen) {
        // Tapping outside the dialog or pressing back calls onDismissRequest, which closes it the
        // same way as SubscriptionScreen's own callback.
        BasicAlertDialog(
            onDismissRequest = {showSubscriptionScreen = false},
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            ElevatedCard(onClick = {}) {
                // SubscriptionScreen is given the activity and a callback that closes this dialog.
                SubscriptionScreen(activity) {
                    showSubscriptionScreen = false
                }
            }
        }
    }

    // Reading the collected state through the delegate makes this composable recompose whenever
    // the view model's version value changes.
    val versionName by viewModel.versionName.collectAsState()

    Scaffold{ values ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(top = values.calculateTopPadding()), contentAlignment = Alignment.Center) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    TitleView(versionName) {
                        showReleaseNotesDialog = true
                    }
                }
                item {
                    ElevatedCard(onClick = { showSubscriptionScreen = true }) {
                        Text(text = "Subscription", modifier = Modifier.padding(16.dp))
                    }
                }
                item {
                    SocialMediaLinks(context)
                }
            }
        }
    }
}

@Composable
fun TitleView(versionName: String, onClick: () -> Unit) {
    // Padding comes before clickable, so the 16 dp margin around the title is not part of the tap
    // area.
    Column(modifier = Modifier
        .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
        .clickable {
            onClick.invoke()
        },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = "Sand", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        Text(text = "Version $versionName", textDecoration = TextDecoration.Underline)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SocialMediaLinks(context: Context){
    // FlowRow moves cards to a new line when the width runs out. Each card's 16 dp start and top
    // padding, together with this row's 16 dp end and bottom padding, keeps the spacing even on
    // every line.
    FlowRow(modifier = Modifier
        .padding(
            end = 16.dp,
            bottom = 16.dp
        ),
        horizontalArrangement = Arrangement.Start,
        verticalArrangement = Arrangement.Top
    ) {
        ElevatedCard(
            onClick = {
                Constants.openIntentUri(context, "https://x.com/exampleapp")
            },
            modifier = Modifier.padding(start = 16.dp, top = 16.dp),
        ){
            // Image padding and size are paired so every card comes out the same size: 16 + 48 +
            // 16 and 8 + 64 + 8 both give 80 dp per side.
            Image(painter = painterResource(id = R.drawable.x), contentDescription = null,
                modifier = Modifier.padding(16.dp).size(48.dp))
        }
        ElevatedCard(
            onClick = {
                Constants.openIntentUri(context, "https://www.reddit.com/r/exampleapp/")
            },
            modifier = Modifier.padding(start = 16.dp, top = 16.dp),
        ){
            Image(painter = painterResource(id = R.drawable.reddit), contentDescription = "hi",
                modifier = Modifier.padding(8.dp).size(64.dp))
        }
        ElevatedCard(
            onClick = {
                Constants.openIntentUri(context, "https://discord.gg/EXAMPLE")
            },
            modifier = Modifier.padding(start = 16.dp, top = 16.dp),
        ){
            Image(painter = painterResource(id = R.drawable.discord), contentDescription = "hi",
                modifier = Modifier.padding(8.dp).size(64.dp))
        }
        ElevatedCard(
            onClick = {
                val shareIntent = Intent()
                val shareMessage = "${Constants.SHARE_TEXT} ${Constants.PLAY_STORE_LINK}"

                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                shareIntent.type = "text/plain"
                context.startActivity(Intent.createChooser(shareIntent, null))
            },
            modifier = Modifier.padding(start = 16.dp, top = 16.dp)
        ){
            Image(painter = painterResource(id = R.drawable.share), contentDescription = "hi",
                modifier = Modifier.padding(16.dp).size(48.dp))
        }
    }
}
