/*
 * Renders the download screen from three view-model flows: the torrent handle list, the magnet
 * fetch state and the download state. On each recomposition, the two state flows are mapped into
 * local flags before the Scaffold is built, so the layout reads flags set in the same pass. A
 * magnet link, from the input dialog or from the addMagnetLink argument, goes to
 * getTorrentInfoForDownload. When the fetch state turns Complete, the details dialog opens, and
 * its confirm hands the selection to addTorrentDownload. Shutting down stops the download service
 * first and then ends the process.
 */
package org.tormetia.wide.download

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import org.tormetia.wide.R
import org.tormetia.wide.home.ConfirmationDialog
import kotlin.system.exitProcess

@Composable
fun DownloadScreen(
    navController: NavHostController,
    downloadScreenViewModel: DownloadScreenViewModel,
    addMagnetLink: String?,
) {

    // Held by remember, so it resets if the screen leaves composition; a non-empty addMagnetLink
    // would then be fetched again on return.
    var magnetLinkHandled by remember { mutableStateOf(false) }
    var showMagnetInputDialog by remember { mutableStateOf(false) }
    var showClearDownloadsDialog by remember { mutableStateOf(false) }
    // collectAsState subscribes to each flow, and every emission recomposes this function, which
    // reruns the when blocks below.
    val torrentHandleList by downloadScreenViewModel.getTorrentHandleList().collectAsState()
    val magnetFetchUiState by downloadScreenViewModel.getMagnetFetchUiState().collectAsState()
    var showMagnetFetchProgress by remember { mutableStateOf(false) }
    var showTorrentDownloadItemDetails by remember { mutableStateOf(false) }
    // Only the Complete branch writes this and nothing resets it, so it keeps the last fetched
    // result for the details dialog and for addTorrentDownload.
    var completeState: MagnetFetchUiState.Complete? by remember { mutableStateOf(null) }

    val torrentDownloadState by downloadScreenViewModel.getTorrentDownloadState().collectAsState()
    // Only the LoadingDownloads branch updates it. A value of 0 or less selects the indeterminate
    // bar. Under MovingToPublicDir the last loading fraction stays, so after loading reached 0.8
    // the bar shows 0.8.
    var torrentDownloadStateProgress by remember { mutableFloatStateOf(0f) }
    var showTorrentDownloadStateProgress by remember { mutableStateOf(false) }
    var torrentDownloadStateMessage by remember { mutableStateOf("Loading downloads, Please wait...") }

    val context = LocalContext.current
    // When the context is not an Activity this is null, and confirming shut down then only stops
    // the service without exiting.
    val activity = context as? Activity

    var showShutDownDialog by remember { mutableStateOf(false) }

    if (showShutDownDialog)
    {
        AlertDialog(
            onDismissRequest = { showShutDownDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        stopForegroundService(context)
                        activity?.let { exitApp(it) }
                    },
                    content = { Text("Shut down") }
                )
            },
            dismissButton = {
                Button(
                    onClick = { showShutDownDialog = false },
                    content = { Text("Cancel") }
                )
            },
            title = {},
            text = {}
        )
    }

    when (magnetFetchUiState) {
        MagnetFetchUiState.Init -> {}
        MagnetFetchUiState.Fetching -> {
            // The flag is written during composition, so the FAB reads the new value in this same
            // pass.
            showMagnetFetchProgress = true
        }

        MagnetFetchUiState.Failed -> {
            // Told once a failure: the effect runs when the state turns Failed, not on each
            // recomposition, and the reset keeps a later visit from telling it again.
            LaunchedEffect(Unit) {
                Toast.makeText(
                    context,
                    "Fetching torrent info failed! Please check your network",
                    Toast.LENGTH_LONG
                )
                    .show()
                // A LaunchedEffect keyed on Unit runs again only if the Failed branch leaves
                // composition and later re-enters it.
                downloadScreenViewModel.cancelTorrentFetch()
            }
            // Clearing the spinner lets the FAB open the input dialog again after a failure.
            showMagnetFetchProgress = false
        }

        is MagnetFetchUiState.Complete -> {
            showMagnetFetchProgress = false
            completeState = magnetFetchUiState as MagnetFetchUiState.Complete
            // While the state stays Complete, each recomposition sets this back to true, so the
            // dialog stays hidden only once the state moves away from Complete.
            showTorrentDownloadItemDetails = true
        }
    }

    // Any state not listed falls to else and leaves the overlay flags unchanged.
    when (torrentDownloadState) {
        TorrentDownloadState.Complete -> {
            showTorrentDownloadStateProgress = false
        }

        TorrentDownloadState.Init -> {
            showTorrentDownloadStateProgress = false
        }

        is TorrentDownloadState.LoadingDownloads -> {
            showTorrentDownloadStateProgress = true
            torrentDownloadStateMessage = "Loading downloads, Please wait..."
            // The progress is passed to a determinate LinearProgressIndicator, which draws
            // fractions of 0 to 1, so 0.25 fills a quarter of the bar.
            var progress = (torrentDownloadState as TorrentDownloadState.LoadingDownloads).progress
            Log.d("DownloadScreen", "DownloadScreen: $progress")
            torrentDownloadStateProgress = progress
        }

        TorrentDownloadState.MovingToPublicDir -> {
            showTorrentDownloadStateProgress = true
            torrentDownloadStateMessage =
                "Moving torrent downloads to your 'Downloads' folder. Please wait..."
        }

        else -> {}
    }

    Scaffold(floatingActionButton = {
        if (!showTorrentDownloadStateProgress) {

            // The FAB is hidden while the blocking overlay is up, so no new link can be added
            // during loading or moving.
            FloatingActionButton(onClick = {
                if (!showMagnetFetchProgress) {
                    showMagnetInputDialog = true
                }
            }) {
                magnetFabContent(showMagnetFetchProgress)
            }
        }
    }) { innerPadding ->

        Column(
            modifier =
            run {
                // With no items, the column fills the height and the hint text is centred
                // vertically.
                if (torrentHandleList.isEmpty())
                    Modifier.fillMaxHeight()
                else
                    Modifier
                        .padding()
            },
            verticalArrangement = if (torrentHandleList.isEmpty())
                Arrangement.Center
            else
                Arrangement.Top

        ) {


            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = innerPadding.calculateTopPadding(), end = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Download",
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineLarge
                )

                // The shut-down and clear-all buttons appear only when there are downloads and no
                // overlay is showing.
                if (torrentHandleList.isNotEmpty() && !showTorrentDownloadStateProgress) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        IconButton(
                            onClick =
                            {
                                showShutDownDialog = true
                            },
                            content =
                            {
                                Icon(
                                    painter = painterResource(
                                        id = R.drawable.power
                                    ),
                                    contentDescription = "Back"
                                )
                            })

                        IconButton(
                            onClick =
                            {
                                showClearDownloadsDialog = true
                            },
                            content =
                            {
                                Icon(
                                    painter = painterResource(
                                        id = R.drawable.delete_sweep
                                    ),
                                    contentDescription = "Back"
                                )
                            })
                    }
                }
            }
            if (!showTorrentDownloadStateProgress) {
                if (torrentHandleList.isNotEmpty()) {

                    LazyColumn {
                        torrentItems(
                            torrentHandleList,
                            downloadScreenViewModel,
                            navController
                        )
                    }
                } else {

                    Text(
                        text = "Find all your torrent downloads here. To start a new download, simply add a magnet link.",
                        modifier = Modifier.padding(16.dp),
                        fontWeight = FontWeight.Light,
                        style = MaterialTheme.typography.labelMedium
                    )

                }
            }
            else
            {
                // Consumes clicks so the screen below is blocked while the progress is shown
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable {  },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                )
                {
                    Text(
                        text = torrentDownloadStateMessage,
                        modifier = Modifier.padding(16.dp),
                        fontWeight = FontWeight.Light,
                        style = MaterialTheme.typography.labelMedium
                    )

                    // A progress of 0 or below, including the initial 0f, shows an indeterminate
                    // bar.
                    if (torrentDownloadStateProgress <= 0F)
                    {
                        LinearProgressIndicator(modifier = Modifier.padding(8.dp).clip(RoundedCornerShape(4.dp)))
                    }
                    else
                    {
                        LinearProgressIndicator(progress = { torrentDownloadStateProgress }, modifier = Modifier.padding(8.dp).clip(RoundedCornerShape(4.dp)))
                    }
                }
            }
        }

        if (showMagnetInputDialog) {
            // The first callback starts a fetch for the entered link and the second closes the
            // dialog.
            MagnetInputDialog(
                { magnetLink -> downloadScreenViewModel.getTorrentInfoForDownload(magnetLink) },
                { showMagnetInputDialog = false }
            )
        }

        if (showTorrentDownloadItemDetails) {

            // If no Complete state has been seen yet, nothing is drawn even when the flag is true.
            completeState?.let {
                AddTorrentDownloadItemDetails(
                    it.torrentInfo,
                    {
                        // The fetch is cancelled before the dialog is hidden.
                        downloadScreenViewModel.cancelTorrentFetch()
                        showTorrentDownloadItemDetails = false
                    },
                    { selection ->
                        downloadScreenViewModel.addTorrentDownload(selection, it)
                        showTorrentDownloadItemDetails = false
                    }
                )
            }
        }
    }
    if (showClearDownloadsDialog) {

        // The first callback deletes everything and closes the dialog, and the second only closes
        // it.
        ConfirmationDialog(
            {
                downloadScreenViewModel.deleteAllDownloads()
                showClearDownloadsDialog = false
            },
            { showClearDownloadsDialog = false },
            "Would you like to delete all your downloads?"
        )
    }

    // A magnet link handed to the screen is fetched only once
    if (addMagnetLink != null)
    {

        // An empty string is skipped and does not set the handled flag.
        if (addMagnetLink.isNotEmpty() && !magnetLinkHandled) {
            downloadScreenViewModel.getTorrentInfoForDownload(
                addMagnetLink
            )
            magnetLinkHandled = true
        }
    }

}

internal fun stopForegroundService(context: Context)
{
    val serviceIntent =
        Intent(context, TorrentDownloadService::class.java)
    // The explicit intent names TorrentDownloadService, so only that service is stopped.
    context.stopService(serviceIntent)
}

internal fun exitApp(activity: Activity)
{
    // finishAffinity closes this activity and the ones below it in the task, and exitProcess(0)
    // then ends the process with status 0.
    activity.finishAffinity()
    exitProcess(0)
}

@Composable
private fun magnetFabContent(showMagnetFetchProgress: Boolean) {
    // The FAB shows a spinner in place of the plus icon while a fetch runs.
    if (showMagnetFetchProgress) {
        CircularProgressIndicator(Modifier.padding(8.dp))
    } else {
        Icon(Icons.Filled.Add, contentDescription = "Add Magnet Link")
    }
}

/**
 * One row per handle, keyed by info hash.
 */
private fun LazyListScope.torrentItems(
    torrentHandleList: List<TorrentDownloadHandle>,
    downloadScreenViewModel: DownloadScreenViewModel,
    navController: NavHostController
) {
    // The key, the content type and each row all read the same list by index, so a row's key
    // always matches the handle it shows.
    items(
        count = torrentHandleList.size,
        key = ItemKeyAt(TorrentInfoHashSelector, torrentHandleList),
        contentType = ItemContentTypeAt(NoContentType, torrentHandleList)
    ) { index ->
        val torrentDownloadHandle = torrentHandleList[index]
        // Each row gets delete, play/pause and details actions built for its own handle.
        TorrentDownloadItem(
            torrentDownloadHandle,
            DeleteTorrentAction(downloadScreenViewModel, torrentDownloadHandle),
            PlayPauseTorrentAction(downloadScreenViewModel, torrentDownloadHandle),
            OpenTorrentDetailsAction(navController, torrentDownloadHandle)
        )
    }
}

// Accessors of the screen's state holders, as the action classes read and set them.
internal fun getShowMagnetFetchProgress(showMagnetFetchProgress: MutableState<Boolean>) = showMagnetFetchProgress.value

/**
 * Writing value on a MutableState recomposes every composable that reads it, the same as assigning
 * the delegated var in the screen.
 */
internal fun setShowMagnetInputDialog(showMagnetInputDialog: MutableState<Boolean>, value: Boolean) {
    showMagnetInputDialog.value = value
}

internal fun setShowShutDownDialog(showShutDownDialog: MutableState<Boolean>, value: Boolean) {
    showShutDownDialog.value = value
}

internal fun setShowClearDownloadsDialog(showClearDownloadsDialog: MutableState<Boolean>, value: Boolean) {
    showClearDownloadsDialog.value = value
}

internal fun setShowTorrentDownloadItemDetails(showTorrentDownloadItemDetails: MutableState<Boolean>, value: Boolean) {
    showTorrentDownloadItemDetails.value = value
}

/**
 * floatValue reads the primitive float without boxing it.
 */
internal fun getTorrentDownloadStateProgress(torrentDownloadStateProgress: MutableFloatState) =
    torrentDownloadStateProgress.floatValue
