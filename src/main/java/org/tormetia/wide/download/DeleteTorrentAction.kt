/*
 * Click handler bound to one torrent handle; it passes that handle to the view model's delete.
 */
package org.tormetia.wide.download

internal class DeleteTorrentAction(
    private val downloadScreenViewModel: DownloadScreenViewModel,
    private val handle: TorrentDownloadHandle
) :
    () -> Unit {

    override fun invoke() {
        downloadScreenViewModel.delete(handle)
    }
}
