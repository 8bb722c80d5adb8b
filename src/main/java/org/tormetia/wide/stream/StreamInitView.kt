/*
 * Drives and shows the start of a torrent stream. A single effect starts the stream through the
 * view model and passes a file-selection handler. Each TorrentStreamState it observes turns on a
 * sticky stage flag, and together the flags build a checklist of steps. The magnet link quality
 * decides whether playback may start at once (EXCELLENT) or only after a warning dialog is
 * accepted (AVERAGE or POOR). Playback starts through setVideoUrl and onDismiss once quality
 * acceptance, stream readiness and a selected file are all present, in whatever order they arrive.
 * While a torrent handle exists, a polling effect shows its transfer rates once per second.
 */
package org.tormetia.wide.stream

import android.app.Activity
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.tormetia.wide.Constants
import java.util.Locale

private const val TAG = "StreamInitView"

/**
 * Every close, exit, dismiss and error path calls endTorrentStream and onDismiss together, and the
 * playback paths call setVideoUrl followed by onDismiss, so onDismiss is how the caller learns
 * that this view has finished. The streamFileIndex and keepFilesAfterStream values are only passed
 * on to startStream, through the handler and the call itself.
 */
@Composable
fun StreamInitView(
    magnetLink:String,
    streamFileIndex:Int,
    viewModel: PlaybackViewModel,
    activity: Activity?,
    keepFilesAfterStream:Int,
    onDismiss: () -> Unit
) {
    // File names offered for selection. The handler given to startStream fills this list, and
    // SelectFileDialog reads it. rememberSaveable keeps the list across activity recreation.
    val availableFiles = rememberSaveable {
        mutableStateOf(listOf<String>())
    }
    // The file-selection handler sets this to true when the user has to pick a file. Both of the
    // dialog's callbacks set it back to false.
    val showFileSelectDialog = rememberSaveable {
        mutableStateOf(false)
    }
    // A null value means the quality is still being assessed, and the Assessing row shows a
    // spinner. The strings "AVERAGE", "POOR" and "EXCELLENT" are compared literally below, and any
    // other value shows no icon.
    val magnetLinkQuality = viewModel.magnetLinkQuality.collectAsState()
    val showMagnetLinkQualityAvgWarning = rememberSaveable {
        mutableStateOf(false)
    }
    val showMagnetLinkQualityPoorWarning = rememberSaveable {
        mutableStateOf(false)
    }
    // Set to true by an EXCELLENT quality result or by Continue in either warning dialog. Once it
    // is true, the checks at the end of the function stop raising the warning dialogs again.
    val canPlayStream = rememberSaveable {
        mutableStateOf(false)
    }
    // Set to true the first time TorrentStreamReady is observed, so a later Continue or EXCELLENT
    // result can still start playback after the state has moved on.
    val isTorrentStreamReady = rememberSaveable {
        mutableStateOf(false)
    }
    val torrentHandle = viewModel.torrentHandle.collectAsState()
    // Holds text such as "42%, 3.00 MB/S". It is shown only after torrentStreamStageProgress has
    // become true, so the initial "0%" is never displayed.
    val torrentStreamProgress = rememberSaveable {
        mutableStateOf("0%")
    }
    // All the stage flags from here on are only ever set to true. Earlier steps therefore stay in
    // the checklist after the state moves past them, and each flag survives recreation through
    // rememberSaveable.
    val torrentStreamStageInit = rememberSaveable {
        mutableStateOf(false)
    }
    val torrentStreamStageMetadata = rememberSaveable {
        mutableStateOf(false)
    }
    val torrentStreamStageFileSelection = rememberSaveable {
        mutableStateOf(false)
    }
    val torrentStreamStageFileSelectionDone = rememberSaveable {
        mutableStateOf(false)
    }
    val torrentStreamStageMagnetFinal = rememberSaveable {
        mutableStateOf(false)
    }
    val torrentStreamStageProgress = rememberSaveable {
        mutableStateOf(false)
    }
    val torrentStreamState = viewModel.torrentStreamState.collectAsState()
    // A non-null uri means a stream file has been chosen, and it is one of the three conditions
    // that playback needs.
    val selectedFile = viewModel.uri.collectAsState()

    // animateContentSize smooths the height change as checklist rows, the speed cards and the
    // progress row appear.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
    ){
        // Dismissing the file dialog abandons the whole stream. Choosing a file passes its index
        // to setDownloadIndex and only hides the dialog, so the stream continues.
        if(showFileSelectDialog.value) {
            SelectFileDialog(
                availableFiles.value,
                {
                    viewModel.endTorrentStream()
                    onDismiss()
                    showFileSelectDialog.value = false
                },
                { index ->
                    viewModel.setDownloadIndex(index)
                    showFileSelectDialog.value = false
                }
            )
        }
        // Tapping outside this dialog is handled like Exit: the stream ends and the view closes.
        if(showMagnetLinkQualityAvgWarning.value){
            AlertDialog(
                icon = {
                    Icon(Icons.Filled.Info, contentDescription = "Info")
                },
                title = {
                    Text(text = "Magnet Link Warning")
                },
                text = {
                    Text(text = "The magnet quality is below average. This stream may play with delays and streaming issues. \n Do you want to continue with this stream ?")
                },
                onDismissRequest = {
                    onDismiss()
                    viewModel.endTorrentStream()
                    showMagnetLinkQualityAvgWarning.value = false
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            viewModel.startBufferMonitoring()
                            // Continuing accepts the quality, so the stream may play once ready.
                            canPlayStream.value = true
                            if(selectedFile.value != null && isTorrentStreamReady.value) {
                                // Continue always starts buffer monitoring, but it switches to the
                                // video only when a selected file and stream readiness are both
                                // present. Otherwise it just closes the warning.
                                viewModel.setVideoUrl()
                                onDismiss()
                            }
                            showMagnetLinkQualityAvgWarning.value = false
                        }
                    ){
                        Text("Continue")
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            viewModel.endTorrentStream()
                            onDismiss()
                            showMagnetLinkQualityAvgWarning.value = false
                        }
                    ){
                        Text("Exit")
                    }
                }
            )
        }
        // This dialog has the same buttons and outside-tap handling as the average warning. Only
        // the icon and the wording differ.
        if(showMagnetLinkQualityPoorWarning.value){
            AlertDialog(
                icon = {
                    Icon(Icons.Filled.Warning, contentDescription = "Warning")
                },
                title = {
                    Text(text = "Magnet Link Error")
                },
                text = {
                    Text(text = "The magnet quality is below average and may not work for streaming. \n Do you want to continue with this stream ?")
                },
                onDismissRequest = {
                    onDismiss()
                    viewModel.endTorrentStream()
                    showMagnetLinkQualityPoorWarning.value = false
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            viewModel.startBufferMonitoring()
                            canPlayStream.value = true
                            if(selectedFile.value != null && isTorrentStreamReady.value) {
                                // This uses the same rule as the average-quality Continue button:
                                // buffer monitoring always starts, and playback starts only if a
                                // selected file and stream readiness are both present.
                                viewModel.setVideoUrl()
                                onDismiss()
                            }
                            showMagnetLinkQualityPoorWarning.value = false
                        }
                    ){
                        Text("Continue")
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            viewModel.endTorrentStream()
                            onDismiss()
                            showMagnetLinkQualityPoorWarning.value = false
                        }
                    ){
                        Text("Exit")
                    }
                }
            )
        }
        // This when runs during composition and writes to the saveable flags. Each write schedules
        // a recomposition, and that recomposition draws the matching checklist row.
        when(torrentStreamState.value){
            TorrentStreamState.Init -> {
                torrentStreamStageInit.value = true
            }
            TorrentStreamState.MagnetFetchState -> {
                torrentStreamStageMetadata.value = true
            }
            TorrentStreamState.FileSelectionState -> {
                torrentStreamStageFileSelection.value = true
            }
            // Both flags are set together, so the file row gets its Done icon and the
            // quality-assessment row appears as soon as file selection finishes.
            TorrentStreamState.FileSelectionStateDone -> {
                torrentStreamStageFileSelectionDone.value = true
                torrentStreamStageMagnetFinal.value = true
            }
            is TorrentStreamState.TorrentStreamReady -> {
                // Playback starts from whichever condition becomes true last. Here that is stream
                // readiness, so it needs canPlayStream from an EXCELLENT quality result or an
                // accepted warning, and a non-null selected file.
                isTorrentStreamReady.value = true
                if(canPlayStream.value && selectedFile.value != null){
                    viewModel.setVideoUrl()
                    onDismiss()
                }
            }
            is TorrentStreamState.TorrentStreamError -> {
                // A read of the State's value cannot be smart-cast, so the value is cast
                // explicitly to reach the error. The dialog then shows the error's toString text.
                val streamError = torrentStreamState.value as TorrentStreamState.TorrentStreamError
                AlertDialog(
                    onDismissRequest = {
                        viewModel.endTorrentStream()
                        onDismiss()
                    },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                viewModel.endTorrentStream()
                                onDismiss()
                            }
                        ){
                            Text("Exit")
                        }
                    },
                    title = {
                        Text(text = "Stream Error")
                    },
                    text = {
                        Text(text = streamError.toString())
                    }
                )
            }
            is TorrentStreamState.TorrentStreamProgress -> {
                // Worked example: progress 42 and a downloadSpeed of 3145728 become 3145728 /
                // 1048576 = 3.0, which gives "42%, 3.00 MB/S". The default locale may use a comma
                // as the decimal separator, giving "3,00".
                val progressValue = (torrentStreamState.value as TorrentStreamState.TorrentStreamProgress).progress
                val progressDownloadSpeed = (torrentStreamState.value as TorrentStreamState.TorrentStreamProgress).downloadSpeed / 1048576.0
                torrentStreamProgress.value = "$progressValue%, ${String.format(Locale.getDefault(), "%.2f MB/S",progressDownloadSpeed)}"
                torrentStreamStageProgress.value = true
            }
        }
        // The header row comes first, followed by an inner column that holds the checklist, the
        // speed cards and the progress row.
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The close button ends the stream and dismisses the view at any stage, including
                // while a dialog is open underneath.
                IconButton(
                    onClick = {
                        viewModel.endTorrentStream()
                        onDismiss()
                    },
                    content = {
                        //Show Close
                        Icon(
                            Icons.Filled.Close,
                            "Close"
                        )
                    }
                )
                Text(
                    text = "Sand - Torrent Stream",
                    modifier = Modifier.padding(8.dp),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            Column(
                modifier = Modifier.padding(start = 16.dp,end = 16.dp, top = 0.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                //Stream Init
                if(torrentStreamStageInit.value) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Stream Initialized",
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.titleSmall
                        )
                        Icon(
                            Icons.Default.Done,
                            contentDescription = "Done",
                            modifier = Modifier.padding(8.dp)
                        )
                    }
                }
                //Stream Metadata
                if(torrentStreamStageMetadata.value) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Fetching Torrent Info",
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.titleSmall
                        )
                        // A spinner shows until the file-selection stage has been reached, and
                        // then it is replaced by a Done icon.
                        if(!torrentStreamStageFileSelection.value) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(36.dp)
                                    .padding(8.dp),
                                strokeWidth = 2.dp
                            )
                        } else {
                            Icon(
                                Icons.Default.Done,
                                contentDescription = "Done",
                                modifier = Modifier.padding(8.dp)
                            )
                        }
                    }
                }
                //File Selection
                if(torrentStreamStageFileSelection.value) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Stream File Selected",
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.titleSmall
                        )
                        // A spinner shows while the user picks a file or the handler decides, and
                        // a Done icon shows once FileSelectionStateDone has been observed.
                        if(torrentStreamStageFileSelectionDone.value) {
                            Icon(
                                Icons.Default.Done,
                                contentDescription = "Done",
                                modifier = Modifier.padding(8.dp)
                            )
                        } else {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(36.dp)
                                    .padding(8.dp),
                                strokeWidth = 2.dp
                            )
                        }
                    }
                }
                //Magnet Final
                if(torrentStreamStageMagnetFinal.value) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Assessing Magnet Link Quality",
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.titleSmall
                        )
                        // Only the EXCELLENT branch changes any state. The AVERAGE and POOR
                        // branches draw an icon, and their dialogs are raised by the checks after
                        // the Surface.
                        when(magnetLinkQuality.value) {
                            null -> {
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .size(36.dp)
                                        .padding(8.dp),
                                    strokeWidth = 2.dp
                                )
                            }
                            "AVERAGE" -> {
                                Icon(
                                    Icons.Default.Warning,
                                    contentDescription = "Warning",
                                    modifier = Modifier.padding(8.dp),
                                    tint = Color.Yellow
                                )
                            }
                            "POOR" -> {
                                Icon(
                                    Icons.Default.Close,
                                    contentDescription = "Error",
                                    modifier = Modifier.padding(8.dp),
                                    tint = Color.Red
                                )
                            }
                            "EXCELLENT" -> {
                                // EXCELLENT grants playback permission without a dialog. If the
                                // stream is already ready and a file is selected, playback starts
                                // here. Otherwise the TorrentStreamReady branch starts it later.
                                canPlayStream.value = true
                                if(selectedFile.value != null && isTorrentStreamReady.value) {
                                    viewModel.setVideoUrl()
                                    onDismiss()
                                }
                                Icon(
                                    Icons.Default.Done,
                                    contentDescription = "Done",
                                    modifier = Modifier.padding(8.dp)
                                )
                            }
                        }
                    }
                }
                // These rates use remember rather than rememberSaveable, so they start at 0 again
                // after recreation until the next poll. Only the polling effect below writes to
                // them.
                val downloadRate = remember { mutableIntStateOf(0) }
                val uploadRate = remember { mutableIntStateOf(0) }
                // The non-null value is copied once into handle so the effect and the text
                // below use the same handle.
                if(torrentHandle.value != null){
                    val handle = torrentHandle.value!!
                    // The effect is keyed on the handle. A different handle cancels the old loop
                    // and starts a new one, and the loop stops when the handle becomes null or the
                    // view leaves composition.
                    LaunchedEffect(handle) {
                        // Poll the handle for the current transfer rates
                        while (isActive) {
                            // Status is read only from a valid handle. Otherwise the rates keep
                            // their last polled values.
                            if (handle.isValid) {
                                val torrentStatus = handle.status()
                                downloadRate.intValue = torrentStatus.downloadPayloadRate()
                                uploadRate.intValue = torrentStatus.uploadPayloadRate()
                            }
                            // Rates refresh once per second, and the delay is also where
                            // cancellation of the loop takes effect.
                            delay(1000)
                        }
                    }
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // An invalid handle shows a blank name instead of reading the name
                            // from it.
                            Text(
                                text = if (handle.isValid) handle.name else "",
                                modifier = Modifier.padding(8.dp),
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Both cards use weight 1f, so they split the row's width equally on
                            // either side of the 16 dp spacer.
                            Card(
                                modifier = Modifier.weight(1f),
                                shape = MaterialTheme.shapes.large,
                                content = {
                                    val downloadSpeedText = (downloadRate.intValue / 1048576.0)
                                        .run { String.format(Locale.getDefault(), "%.2f", this) }
                                    Text(
                                        text = "Download Speed : $downloadSpeedText MB/S",
                                        modifier = Modifier.padding(8.dp),
                                        style = MaterialTheme.typography.titleSmall
                                    )
                                })
                            Spacer(modifier = Modifier.size(16.dp,1.dp))
                            Card(
                                modifier = Modifier.weight(1f),
                                shape = MaterialTheme.shapes.large,
                                content = {
                                    val uploadSpeedText = (uploadRate.intValue / 1048576.0)
                                        .run { String.format(Locale.getDefault(), "%.2f", this) }
                                    Text(
                                        text = "Upload Speed : $uploadSpeedText MB/S",
                                        modifier = Modifier.padding(8.dp),
                                        style = MaterialTheme.typography.titleSmall
                                    )
                                })
                        }
                    }
                }
                // This row appears once quality assessment has begun and is hidden while either
                // warning dialog is open. Its spinner always runs, and the percentage text is
                // added after the first progress state.
                if(torrentStreamStageMagnetFinal.value && !showMagnetLinkQualityAvgWarning.value && !showMagnetLinkQualityPoorWarning.value) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Downloading Metadata",
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.titleSmall
                        )
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(36.dp)
                                .padding(8.dp),
                            strokeWidth = 2.dp
                        )
                        if(torrentStreamStageProgress.value) {
                            Text(
                                text = torrentStreamProgress.value,
                                modifier = Modifier.padding(8.dp),
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                    }
                }
            }
        }
    }
    // Quality is read on every composition and the warning flags are set directly rather than
    // inside an effect. While quality stays POOR or AVERAGE, the flag is set to true again on each
    // pass, until Continue has accepted it.
    if(magnetLinkQuality.value == "POOR" && !canPlayStream.value){
        showMagnetLinkQualityPoorWarning.value = true
    }
    if (magnetLinkQuality.value == "AVERAGE" && !canPlayStream.value) {
        showMagnetLinkQualityAvgWarning.value = true
    }
    // Playback handed over by buffer monitoring, after a quality warning was accepted, closes the
    // view as well.
    val videoUrl = viewModel.videoUrl.collectAsState()
    // A non-empty video URL closes the view. LaunchedEffect(Unit) calls onDismiss once each time
    // this branch enters composition, and does not call it again on every recomposition.
    if (videoUrl.value.isNotEmpty()) {
        LaunchedEffect(Unit) { onDismiss() }
    }
    // Keyed on Unit, so startStream runs once when this view enters composition and is not called
    // again on recomposition.
    LaunchedEffect(key1 = Unit) {
        viewModel.startStream(
            magnetLink,
            keepFilesAfterStream,
            // Fills availableFiles, then selects the single or only media file, the given
            // streamFileIndex, or shows the file dialog when the user must pick.
            StreamInitViewFileSelectionHandler(streamFileIndex, availableFiles, showFileSelectDialog)
        )
    }
}

/**
 * Returns the index of the first name that Constants.isMediaFile accepts, or -1 when the list is
 * empty or no name matches. For example, if only the second of three names is accepted, the result
 * is 1.
 */
fun determineMediaFileIndex(fileNames: List<String>): Int {
    fileNames.forEachIndexed { index, fileName ->
        if (Constants.isMediaFile(fileName)) {
            return index
        }
    }
    // -1 is the value returned when no media file is found.
    return -1
}

/**
 * Counts the names that Constants.isMediaFile accepts, and returns 0 for an empty list. A count of
 * 1 means determineMediaFileIndex returns the index of the only media file.
 */
fun countMediaFiles(fileNames: List<String>): Int {
    return fileNames.count { fileName -> Constants.isMediaFile(fileName) }
}
