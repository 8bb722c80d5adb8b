/*
 * Sealed set of download stages; only LoadingDownloads carries data, a Float progress value.
 */
package org.tormetia.wide.download

sealed class TorrentDownloadState {
    data object Init : TorrentDownloadState()
    data class LoadingDownloads(val progress: Float) : TorrentDownloadState()
    data object MovingToPublicDir: TorrentDownloadState()
    data object Complete: TorrentDownloadState()
}
