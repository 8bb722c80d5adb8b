/*
 * Click handler that first sets the details flag to false through
 * setShowTorrentDownloadItemDetails, then calls cancelTorrentFetch on the view model.
 */
package org.tormetia.wide.download

import androidx.compose.runtime.MutableState

internal class CancelTorrentFetchAction(private val downloadScreenViewModel: DownloadScreenViewModel, private val showTorrentDownloadItemDetails: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        setShowTorrentDownloadItemDetails(showTorrentDownloadItemDetails, false)
        downloadScreenViewModel.cancelTorrentFetch()
    }
}
