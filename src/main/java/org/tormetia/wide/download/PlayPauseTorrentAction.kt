/*
 * Click handler that passes its bound torrent handle to the view model's
 * handlePlayPauseForTorrentHandle; each row gets its own instance.
 */
package org.tormetia.wide.download

internal class PlayPauseTorrentAction(
    private val downloadScreenViewModel: DownloadScreenViewModel,
    private val handle: TorrentDownloadHandle
) :
    () -> Unit {

    override fun invoke() {
        downloadScreenViewModel.handlePlayPauseForTorrentHandle(handle)
    }
}
