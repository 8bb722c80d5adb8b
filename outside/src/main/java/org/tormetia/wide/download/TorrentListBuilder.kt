/*
 * Fills a lazy list with one row per torrent handle. The current list is read from the State once
 * per build, and that same snapshot is passed to the count, key, content type and row content so
 * all four agree on indices.
 */
package org.tormetia.wide.download

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavHostController

internal class TorrentListBuilder(
    private val torrentHandleList: State<List<TorrentDownloadHandle>>,
    private val downloadScreenViewModel: DownloadScreenViewModel,
    private val navController: NavHostController
) :
    (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        val torrentHandles = torrentHandleList.value

        // Rows are keyed by info hash, so a row keeps its item state when the list reorders; the
        // content type is always null.
        lazyListScope.items(
            count = torrentHandles.size,
            key = ItemKeyAt(TorrentInfoHashSelector, torrentHandles),
            contentType = ItemContentTypeAt(NoContentType, torrentHandles),
            itemContent = composableLambdaInstance(
                -632812321,
                true,
                TorrentItemContent(
                    torrentHandles,
                    downloadScreenViewModel,
                    navController
                )
            )
        )
    }

}
