/*
 * Builds the home screen's lazy list body, with one PlaybackInfoItem for each stored torrent info
 * entry, each given both view models.
 */
package org.tormetia.wide.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import org.tormetia.wide.db.data.TorrentInfoData
import org.tormetia.wide.stream.PlaybackViewModel

class HomeScreenLazyListContent(
    private val torrentInfoDataList: State<List<TorrentInfoData>>,
    private val playbackViewModel: PlaybackViewModel,
    private val homeScreenViewModel: HomeScreenViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {

        // Read once, so the item count and every indexed lookup below use the same list snapshot:
        // three entries give indices 0 to 2.
        val torrentInfoDataItems = torrentInfoDataList.value

        // Items are keyed by their info hash and have no content type.
        lazyListScope.items(torrentInfoDataItems.count(), { torrentInfoDataItems[it].infoHash }, { null }) { index ->
            PlaybackInfoItem(torrentInfoDataItems[index], playbackViewModel, homeScreenViewModel)
        }
    }
}
