/*
 * Receives the entered magnet link string and passes it unchanged to the view model's
 * getTorrentInfoForDownload.
 */
package org.tormetia.wide.download

internal class SubmitMagnetLinkAction(private val downloadScreenViewModel: DownloadScreenViewModel) : (String) -> Unit {

    override fun invoke(magnetLink: String) {
        downloadScreenViewModel.getTorrentInfoForDownload(magnetLink)
    }
}
