/*
 * Adapts a priority-array callback so each new array goes to the view model's handleNewPriority
 * with the captured download handle.
 */
package org.tormetia.wide.download

import org.libtorrent4j.Priority

internal fun filePriorityChangeHandler(
    downloadScreenViewModel: DownloadScreenViewModel,
    torrentDownloadHandle: TorrentDownloadHandle,
): (Array<Priority>) -> Unit =
    { newPriority ->
        downloadScreenViewModel.handleNewPriority(torrentDownloadHandle, newPriority)
    }
