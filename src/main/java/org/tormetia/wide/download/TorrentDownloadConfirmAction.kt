/*
 * A function object that takes a per-file priority array, asks the view model to add the torrent
 * from the held Complete state, then sets the details flag to false.
 */
package org.tormetia.wide.download

import androidx.compose.runtime.MutableState
import org.libtorrent4j.Priority

class TorrentDownloadConfirmAction(
    private val downloadScreenViewModel: DownloadScreenViewModel,
    private val completeState: MagnetFetchUiState.Complete,
    private val showTorrentDownloadItemDetails: MutableState<Boolean>
) : (Array<Priority>) -> Unit {
    override fun invoke(priority: Array<Priority>) {
        downloadScreenViewModel.addTorrentDownload(
            priority,
            completeState
        )
        showTorrentDownloadItemDetails.value = false
    }
}
