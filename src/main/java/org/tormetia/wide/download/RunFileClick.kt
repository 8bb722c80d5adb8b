/*
 * Suspending step behind a file click, forwarding the index, the current progress array and the
 * torrent identifiers to handleFileClick.
 */
package org.tormetia.wide.download

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun runFileClick(
    context: Context,
    index: Int,
    torrentDownloadHandle: TorrentDownloadHandle,
    infoHash: String,
    fileProgress: MutableState<FloatArray?>,
) {
    // The !! throws if the progress state is still null when a file is clicked.
    handleFileClick(
        context,
        index,
        fileProgress.value!!,
        torrentDownloadHandle,
        infoHash,
    )
}
