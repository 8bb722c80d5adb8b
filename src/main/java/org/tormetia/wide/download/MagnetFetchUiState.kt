/*
 * Four states of a magnet fetch; only Complete carries data: a TorrentInfo, a byte array and the
 * magnet link string.
 */
package org.tormetia.wide.download

import org.libtorrent4j.TorrentInfo

sealed class MagnetFetchUiState {
    data class Complete(
        val torrentInfo: TorrentInfo,
        val torrentInfoBytes: ByteArray,
        val magnetLink: String
    ) : MagnetFetchUiState()
    data object Fetching : MagnetFetchUiState()
    data object Init : MagnetFetchUiState()
    data object Failed : MagnetFetchUiState()
}
