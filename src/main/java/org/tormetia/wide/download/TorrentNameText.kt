/*
 * Shows the torrent's name, or "Loading..." while its info state is still null.
 */
package org.tormetia.wide.download

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import org.libtorrent4j.TorrentInfo

@Composable
internal fun TorrentNameText(
    torrentInfo: MutableState<TorrentInfo?>,
) {
    // Long names are cut to two lines and end with an ellipsis.
    Text(
        torrentInfo.value?.name() ?: "Loading...",
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
    )
}
