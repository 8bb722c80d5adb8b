/*
 * Shows a home-screen card for one saved torrent and, when it is expanded, a child card for each
 * media file with its playback progress. PlaybackInfoItem parses the stored torrent data once and
 * loads the file names into state from an effect. For each media file it asks PlaybackViewModel
 * for saved stream data, and builds a zeroed TorrentStreamData when there is none. Tapping the
 * card toggles expansion. A long press records the touch point and opens CustomDropdownMenu there,
 * whose Share and Delete items run handleShare and handleDelete. ChildCard turns stored durations
 * into a gradient progress bar, a remaining-time label and a last-played date, and opens
 * PlaybackActivity when clicked.
 */
package org.tormetia.wide.home

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Locale
import org.tormetia.wide.Constants
import org.tormetia.wide.db.data.TorrentInfoData
import org.tormetia.wide.db.data.TorrentStreamData
import org.tormetia.wide.stream.PlaybackActivity
import org.tormetia.wide.stream.PlaybackViewModel

@Composable
fun PlaybackInfoItem(
    torrentInfoData: TorrentInfoData,
    playbackViewModel: PlaybackViewModel,
    homeScreenViewModel: HomeScreenViewModel
) {
    // If toTorrentInfoObject yields null, the composable returns early and draws nothing. The
    // remember has no keys, so the parse is cached for this call site even if a different
    // torrentInfoData is later passed in.
    val torrentInfo = remember { torrentInfoData.toTorrentInfoObject() } ?: return
    val fileStorage = remember { torrentInfo.files() }
    val torrentName = remember { torrentInfo.name() }
    // Starts empty, so the expanded list shows no children until the effect below has run.
    // handleDelete reads this same list, so a delete before then removes only the info row.
    val fileNames = remember { mutableStateOf(emptyList<String>()) }

    LaunchedEffect(fileStorage) {
        // The range is half-open: with numFiles() = 3 it maps indices 0, 1 and 2, so each list
        // position equals the torrent's own file index.
        fileNames.value = (0..<fileStorage.numFiles()).map { fileStorage.fileName(it) }
    }

    val isExpanded = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    // Holds the long-press position in pixels, local to the card, which is later used to place the
    // menu.
    val anchorOffset = remember { mutableStateOf(Offset(x = 0F, y = 0F)) }
    val context = LocalContext.current

    Box(
        Modifier
            .fillMaxSize()
            .padding(start = 8.dp, end = 8.dp)
    ) {
        Card(
            modifier = Modifier
                .padding(8.dp)
                .pointerInput(Unit) {
                    // Keyed on Unit, so the gesture detector is not restarted on recomposition.
                    // The lambdas only write to remembered state, so the stale captures stay
                    // valid.
                    detectTapGestures(
                        onLongPress = { offset ->
                            anchorOffset.value = offset
                            showMenu.value = true
                        },
                        onTap = { isExpanded.value = !isExpanded.value }
                    )
                },
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors().copy(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = torrentName.replace(".", " "),
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Icon(
                        imageVector = if (isExpanded.value) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                        contentDescription = if (isExpanded.value) "Collapse" else "Expand"
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                if (isExpanded.value) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // index counts every file in the torrent, not only media files, so the
                        // stream-data lookups use the real file index even when non-media files
                        // sit between media files.
                        for ((index, fileName) in fileNames.value.withIndex()) {
                            if (Constants.isMediaFile(fileName)) {
                                // This lookup runs during composition, so it repeats on every
                                // recomposition while the card is expanded.
                                var torrentStreamData = playbackViewModel.getTorrentStreamData(
                                    infoHash = torrentInfoData.infoHash,
                                    fileIndex = index
                                )
                                // The fallback is built only for display and is not saved here.
                                // Its zero durations and zero lastPlayed make ChildCard show no
                                // progress, no time left and no date.
                                if (torrentStreamData == null) {
                                    torrentStreamData = TorrentStreamData()
                                    torrentStreamData.setCompositeKey(
                                        infoHash = torrentInfoData.infoHash,
                                        streamFileIndex = index
                                    )
                                    torrentStreamData.magnetLink = torrentInfoData.magnetLink
                                    torrentStreamData.currentPlaybackDuration = 0L
                                    torrentStreamData.totalPlaybackDuration = 0L
                                    torrentStreamData.lastPlayed = 0L
                                }
                                ChildCard(
                                    streamPlaybackInfo = torrentStreamData,
                                    mediaFileName = fileName,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }
                }
            }
        }
        // The float offset is truncated to whole pixels, e.g. (120.7, 45.2) becomes (120, 45).
        CustomDropdownMenu(
            showMenu = showMenu.value,
            anchorOffset = IntOffset(
                anchorOffset.value.x.toInt(), anchorOffset.value.y.toInt()
            ),
            onDismissRequest = { showMenu.value = false },
            onShareClick = { handleShare(context = context, data = torrentInfoData) },
            onDeleteClick = {
                handleDelete(
                    model = homeScreenViewModel,
                    data = torrentInfoData,
                    context = context,
                    fileNames = fileNames
                )
            },
        )
    }
}

/**
 * Sends the magnet link as plain text through the system chooser, with a null chooser title.
 */
private fun handleShare(context: Context, data: TorrentInfoData) {
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, data.magnetLink)
        type = "text/plain"
    }
    val shareIntent = Intent.createChooser(sendIntent, null)
    context.startActivity(shareIntent)
}

private fun handleDelete(
    model: HomeScreenViewModel,
    data: TorrentInfoData,
    context: Context,
    fileNames: MutableState<List<String>>
) {
    // Removes the info row first. It then removes stream rows keyed "<infoHash>-<index>",
    // filtering with the same media-file test and file index as the rendering loop. The toast is
    // shown once these calls return, whatever they did.
    model.clearTorrentInfoData(data.infoHash)
    for ((index, fileName) in fileNames.value.withIndex()) {
        if (Constants.isMediaFile(fileName)) {
            model.clearTorrentStreamData("${data.infoHash}-${index}")
        }
    }
    Toast.makeText(context, "Deletion complete", Toast.LENGTH_SHORT).show()
}

@Composable
fun ChildCard(
    streamPlaybackInfo: TorrentStreamData, mediaFileName: String, modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Guards against division by zero. For example, current 30000 and total 120000 give 0.25, and
    // a total of 0 gives 0.
    val progressFraction = if (streamPlaybackInfo.totalPlaybackDuration > 0) {
        streamPlaybackInfo.currentPlaybackDuration.toFloat() / streamPlaybackInfo.totalPlaybackDuration.toFloat()
    } else {
        0f
    }
    // Starts at 0, so on the first frame the gradient ends at x = 0. Once onSizeChanged stores the
    // real width, the state change recomposes the card with the true bar length.
    val boxWidth = remember { mutableFloatStateOf(0f) }
    val colorScheme = MaterialTheme.colorScheme
    val gradientColors = listOf(
        colorScheme.primaryContainer, colorScheme.primaryContainer.copy(alpha = 0f)
    )

    Card(
        modifier = modifier
            .padding(8.dp)
            .clickable {
                // Passes the magnet link and file index as extras so the playback screen can open
                // this exact file.
                val playbackIntent = Intent(context, PlaybackActivity::class.java).apply {
                    putExtra("magnetLink", streamPlaybackInfo.magnetLink)
                    putExtra(
                        "streamFileIndex",
                        streamPlaybackInfo.streamFileIndex
                    )
                }
                context.startActivity(playbackIntent)
            },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors().copy(containerColor = colorScheme.secondaryContainer),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        // The fill fades from opaque primaryContainer at the left edge to transparent at
        // progressFraction × width. For example, an 800 px box at 0.25 fades out by 200 px, and
        // the default clamp mode keeps the area beyond that transparent.
        val brush = Brush.horizontalGradient(
            colors = gradientColors, startX = 0f, endX = progressFraction * boxWidth.floatValue
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { boxWidth.floatValue = it.width.toFloat() }
                .background(brush, MaterialTheme.shapes.medium)
                .padding(16.dp)
        ) {
            Column {
                Text(
                    text = mediaFileName,
                    color = colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.height(4.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    // Worked example: total 600000 and current 474600 leave 125400 ms, which is
                    // 125 s and shows as "02:05 Minutes left". Integer division hides the label
                    // when less than one second remains, and also for unplayed entries.
                    val timeLeftMs =
                        streamPlaybackInfo.totalPlaybackDuration - streamPlaybackInfo.currentPlaybackDuration
                    val timeLeftSeconds = timeLeftMs / 1000
                    if (timeLeftSeconds != 0L) {
                        val minutes = timeLeftSeconds / 60
                        val seconds = timeLeftSeconds % 60
                        val remainingTimeText =
                            String.format(Locale.US, "%02d:%02d", minutes, seconds)
                        Text(
                            text = "${remainingTimeText} Minutes left",
                            color = colorScheme.onSurface,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Builds a new formatter on each composition. format() takes the Long as
                    // milliseconds since the epoch and renders it in the device locale.
                    val dateFormatter = SimpleDateFormat("MM/dd/yyyy, hh:mm a", Locale.getDefault())
                    // A lastPlayed of 0 is treated as never played, so the line is omitted.
                    if (streamPlaybackInfo.lastPlayed != 0L) {
                        Spacer(modifier = Modifier.height(3.dp))
                        Text(
                            text = "Last played on ${dateFormatter.format(streamPlaybackInfo.lastPlayed)}",
                            color = colorScheme.onSurface,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun CustomDropdownMenu(
    showMenu: Boolean,
    anchorOffset: IntOffset,
    onDismissRequest: () -> Unit,
    onShareClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    // DropdownMenu positions itself relative to its parent, so shifting this card by the press
    // offset makes the menu open near the long-press point.
    ElevatedCard(
        modifier = Modifier.offset {
            anchorOffset
        },
    ) {
        DropdownMenu(
            expanded = showMenu,
            onDismissRequest = onDismissRequest,
        ) {
            // Each item runs its action and then dismisses, so the menu closes after Share or
            // Delete.
            DropdownMenuItem(
                text = { Text("Share") },
                onClick = {
                    onShareClick()
                    onDismissRequest()
                }
            )
            DropdownMenuItem(
                text = { Text("Delete") },
                onClick = {
                    onDeleteClick()
                    onDismissRequest()
                }
            )
        }
    }
}
