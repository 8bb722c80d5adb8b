/*
 * Turns the item-details view into content for a lazy list. It holds the shared state holders, the
 * download handle, the file tree, the view model, the coroutine scope, the context and the info
 * hash. Each time it is invoked, it adds one list item that renders ItemDetailsContent with those
 * values.
 */
package org.tormetia.wide.download

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import org.libtorrent4j.TorrentInfo

/**
 * Implementing Function1 lets an instance be passed wherever a LazyListScope.() -> Unit content
 * lambda is expected.
 */
internal class ItemDetailsLazyListContent(
    private val savePath : MutableState<String?>,
    private val torrentInfo : MutableState<TorrentInfo?>,
    private val torrentDownloadHandle : TorrentDownloadHandle,
    private val fileTree: TreeNode,
    private val fileProgress: MutableState<FloatArray?>,
    private val downloadScreenViewModel: DownloadScreenViewModel,
    private val coroutineScope : CoroutineScope,
    private val context: Context,
    private val infoHash : String
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazyListScope: LazyListScope) {
        // Every invocation adds exactly one item. The MutableState holders are passed along as
        // they are, without reading their values here.
        lazyListScope.item {
            ItemDetailsContent(
                savePath = savePath,
                torrentInfo = torrentInfo,
                torrentDownloadHandle = torrentDownloadHandle,
                fileTree = fileTree,
                fileProgress = fileProgress,
                downloadScreenViewModel = downloadScreenViewModel,
                coroutineScope = coroutineScope,
                context = context,
                infoHash = infoHash
            )
        }
    }
}
