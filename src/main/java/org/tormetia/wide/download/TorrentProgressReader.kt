/*
 * Reads the current progress from the shared float state each time it is called, rather than once
 * when the reader is created.
 */
package org.tormetia.wide.download

import androidx.compose.runtime.MutableFloatState

internal class TorrentProgressReader(private val torrentDownloadStateProgress: MutableFloatState) : () -> Float {
    override fun invoke(): Float {
        return getTorrentDownloadStateProgress(torrentDownloadStateProgress)
    }
}
