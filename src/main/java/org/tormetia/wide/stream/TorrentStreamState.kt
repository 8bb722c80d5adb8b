/*
 * Sealed set of torrent streaming stages, so an exhaustive when over it must handle every stage,
 * including errors.
 */
package org.tormetia.wide.stream

sealed class TorrentStreamState {
    data object FileSelectionStateDone: TorrentStreamState()
    data object Init : TorrentStreamState()
    data object MagnetFetchState : TorrentStreamState()
    data object FileSelectionState : TorrentStreamState()
    data class TorrentStreamError(val message: String) : TorrentStreamState()
    data class TorrentStreamProgress(
        val progress: Int,
        val downloadSpeed : Int
    ) : TorrentStreamState()

    /**
     * Only this state carries a stream URL; the others carry nothing, a message or progress
     * figures.
     */
    data class TorrentStreamReady(
        val torrentStreamUrl: String,
    ) : TorrentStreamState()
}
