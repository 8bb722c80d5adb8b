/*
 * Wraps a libtorrent4j TorrentHandle with fixed torrent metadata and Compose state objects, so UI
 * that reads progress, rates, pause state and priorities recomposes when they change. pause and
 * resume toggle AUTO_MANAGED alongside the handle call, and updateStats copies the current status
 * into the state fields.
 */
package org.tormetia.wide.download

import android.util.Log
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import org.libtorrent4j.Priority
import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle

class TorrentDownloadHandle(
    val torrentHandle: TorrentHandle,
    val infoHash: String,
    val magnetLink: String,
    val name: String,
    val totalSize: Long,
    val addedDate: Long,
    isPaused: Boolean,
    filePriorities: Array<Priority>
) {
    /**
     * Stays at zero until the first updateStats; libtorrent reports progress as a fraction from 0
     * to 1.
     */
    val progress: MutableFloatState = mutableFloatStateOf(0f)
    val downloadRate: MutableIntState = mutableIntStateOf(0)
    val uploadRate: MutableIntState = mutableIntStateOf(0)
    val isPaused: MutableState<Boolean> = mutableStateOf(isPaused)
    val filePriorities: MutableState<Array<Priority>> = mutableStateOf(filePriorities)

    /**
     * Clears the AUTO_MANAGED flag before pausing so the session
     * does not resume the torrent on its own.
     */
    fun pause() {
        this.torrentHandle.unsetFlags(TorrentFlags.AUTO_MANAGED)
        this.torrentHandle.pause()
        Log.d("TorrentDownloadHandle", "pause: ${this.infoHash}")
    }

    fun resume() {
        // Restoring AUTO_MANAGED hands the torrent back to the session's queueing, undoing what
        // pause cleared.
        this.torrentHandle.setFlags(TorrentFlags.AUTO_MANAGED)
        this.torrentHandle.resume()
        Log.d("TorrentDownloadHandle", "resume: ${this.infoHash}")
    }

    fun updateStats() {
        try {
            // A null status leaves the previous values in place; an Exception is printed and
            // likewise leaves them unchanged, so a failed poll does not throw it to the caller.
            this.torrentHandle.status()?.let {
                this.progress.floatValue = it.progress()
                this.downloadRate.intValue = it.downloadRate()
                this.uploadRate.intValue = it.uploadRate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
