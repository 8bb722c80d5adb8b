/*
 * Renders one row of the lazy torrent list. It takes the handle at the given index and builds a
 * TorrentDownloadItem whose delete, play/pause and details actions all capture that handle. The
 * scope and index change flags are merged first, so the row can be skipped when neither changed.
 */
package org.tormetia.wide.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavHostController

class TorrentItemContent(
    private val items: List<TorrentDownloadHandle>,
    private val downloadScreenViewModel: DownloadScreenViewModel,
    private val navController: NavHostController
) :
    (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        val torrentDownloadHandle: TorrentDownloadHandle
        // Merge the change flags of the scope and index parameters
        var dirty = changed
        // When the caller passed no flags for the scope slot, the composer is asked: 0b100 means
        // changed and 0b10 means unchanged.
        if (changed and 0b1110 == 0) {
            dirty = (if (composer.changed(lazyItemScope)) 0b100 else 0b10) or changed
        }
        // The index gets the same treatment one three-bit slot higher: 0b100000 if it changed,
        // 0b10000 if not.
        if (changed and 0b1110000 == 0) {
            dirty = dirty or if (composer.changed(index)) 0b100000 else 0b10000
        }
        // The row is rebuilt unless the masked flags equal 0b10010010 and the composer is
        // skipping. For example, dirty = 0b10010010 with skipping true ends in skipToGroupEnd.
        if (dirty and 0b1011011011 != 0b10010010 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -0b1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // items[index] throws for an index outside the list, so items must be the same list
            // whose size was given as the row count.
            torrentDownloadHandle = items[index]
            TorrentDownloadItem(
                torrentDownloadStateHandler = torrentDownloadHandle,
                onDeleteClicked = DeleteTorrentAction(
                    downloadScreenViewModel,
                    torrentDownloadHandle
                ),
                onPlayPauseClicked = PlayPauseTorrentAction(
                    downloadScreenViewModel,
                    torrentDownloadHandle
                ),
                onItemClicked = OpenTorrentDetailsAction(navController, torrentDownloadHandle),
                composer,
                TorrentDownloadHandle.`$stable`
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

}
