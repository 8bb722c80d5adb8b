/*
 * Draws a single result row, chosen by index from the list this object was built with, and passes
 * the current Android context to the row composable.
 */
package org.tormetia.wide.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import org.tormetia.wide.search.data.TorrentSearchResult

class SearchScreenItemContent(
    private val items: List<TorrentSearchResult>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within the list's bounds; otherwise the list lookup throws
        // IndexOutOfBoundsException.
        val result = items[index]
        val context = LocalContext.current

        SearchResultItem(
            result,
            context,
        )
    }
}
