/*
 * Draws one torrent download as a Compose card from the fields and observable state holders of a
 * TorrentDownloadHandle, showing a play/pause button, name, progress bar, transfer rates, percent
 * and size, and the date it was added. The paused flag, progress and rates are read through
 * holders, so the card recomposes when something else updates them. The card never writes to the
 * handle: the play/pause button and tap call the caller's lambdas. A long press stores the touch
 * point and opens CustomDropdownMenu there, which can share the magnet link through the system
 * chooser or call onDelete.
 */
package org.tormetia.wide.download

import android.content.Intent
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import org.tormetia.wide.Constants
import org.tormetia.wide.R
import org.tormetia.wide.home.CustomDropdownMenu
import java.util.Date
import java.util.Locale

@Composable
fun TorrentDownloadItem(
    torrentDownloadHandle: TorrentDownloadHandle,
    onDelete: () -> Unit,
    onPlayPause: () -> Unit,
    onItemClick: () -> Unit,
) {
    // remember has no key here, so each holder is fetched from the handle once, at first
    // composition, and reused after that; reading its value later in composition is what
    // subscribes the card to its changes.
    val isPaused = remember { torrentDownloadHandle.isPaused }
    // These plain fields are re-read on every recomposition; they are not observed, so a change to
    // them alone does not redraw the card.
    val name = torrentDownloadHandle.name
    val progress = remember { torrentDownloadHandle.progress }
    val downloadRate = remember { torrentDownloadHandle.downloadRate }
    val uploadRate = remember { torrentDownloadHandle.uploadRate }
    val totalSize = torrentDownloadHandle.totalSize
    val addedDate = torrentDownloadHandle.addedDate
    val magnetLink = torrentDownloadHandle.magnetLink

    // Only the menu's open flag uses rememberSaveable and so survives activity recreation; the
    // anchor offset below uses plain remember.
    var showLongPressMenu by rememberSaveable { mutableStateOf(false) }
    var anchorOffset by remember { mutableStateOf(Offset(0f, 0f)) }
    val context = LocalContext.current

    Box(modifier = Modifier.padding(start = 8.dp, end = 8.dp)) {
        Card(
            modifier = Modifier
                .padding(8.dp)
                .pointerInput(Unit) {
                    // Because padding comes before pointerInput in the chain, the long-press
                    // offset is in pixels relative to the area inside that padding.
                    detectTapGestures(
                        onLongPress = { offset ->
                            anchorOffset = offset
                            showLongPressMenu = true
                        },
                        onTap = {
                            onItemClick()
                        }
                    )
                },
            shape = RoundedCornerShape(8.dp),
        ) {

            Row(
                modifier = Modifier.padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon shows play while paused and pause while running, so it shows the action
                // the button will trigger; the click itself only calls onPlayPause.
                IconButton(onClick = onPlayPause) {
                    val painter =
                        painterResource(if (isPaused.value) R.drawable.baseline_play_circle_24 else R.drawable.baseline_pause_circle_24)
                    Icon(painter = painter, contentDescription = "PlayPause")
                }
                Column(
                    modifier = Modifier.padding(8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start

                ) {
                    Text(
                        text = name,
                        modifier = Modifier.fillMaxWidth(),
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The lambda form of progress is read by the indicator when it draws, not when
                    // the parent composes.
                    LinearProgressIndicator(
                        progress = { progress.floatValue },
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 8.dp, bottom = 8.dp)
                            .clip(RoundedCornerShape(4.dp)),
                        )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowDown,
                                contentDescription = "DownloadSpeed"
                            )
                            // The rate holder's Int is widened to Long to match the helper's
                            // parameter.
                            Text(
                                text = Constants.bytesToReadableString(downloadRate.intValue.toLong()),
                                style = MaterialTheme.typography.labelSmall
                            )
                            Spacer(Modifier.width(3.dp))
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowUp,
                                contentDescription = "UploadSpeed"
                            )
                            Text(
                                text = Constants.bytesToReadableString(uploadRate.intValue.toLong()),
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // %.0f rounds to a whole number, so progress 0.456 gives 45.6 and then
                            // "46", and the line reads "46%, " followed by the formatted total
                            // size; Locale.US keeps the digits from changing with the device
                            // locale.
                            Text(
                                text = String.format(
                                    Locale.US,
                                    "%.0f",
                                    progress.floatValue * 100
                                ) +
                                        "%, " + Constants.bytesToHumanReadable(totalSize),
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Date treats addedDate as milliseconds since the epoch, and toString
                        // prints it in the device's default time zone in Date's fixed English
                        // format.
                        Text(
                            text = "Added " + Date(addedDate).toString(),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }
        // The stored float offset is truncated to whole pixels for the menu anchor, so a press at
        // (120.7, 45.2) anchors at (120, 45).
        CustomDropdownMenu(showLongPressMenu,
            anchorOffset = IntOffset(anchorOffset.x.toInt(), anchorOffset.y.toInt()),
            onDismissRequest = { showLongPressMenu = false },
            onShareClick = {
                val intent = Intent()
                intent.setAction(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, magnetLink)
                intent.setType("text/plain")
                context.startActivity(Intent.createChooser(intent, null))
            },
            onDeleteClick = {
                onDelete()
            })
    }
}
