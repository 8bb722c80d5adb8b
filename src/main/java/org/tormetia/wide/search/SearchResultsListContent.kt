/*
 * Fills a lazy list with one row per search result. The results state is read once per call, and
 * both the row renderer and the content-type lookup are built over that same list, so every index
 * refers to the same list.
 */
package org.tormetia.wide.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import org.tormetia.wide.search.data.TorrentSearchResult

class SearchResultsListContent(
    private val searchResults: State<List<TorrentSearchResult>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val list = searchResults.value
        // Index i renders list[i], so a list of 3 results produces rows 0 to 2.
        val itemContent = SearchScreenItemContent(list)
        // Items are not keyed; content type is always null
        lazyColumn.items(
            count           = list.size,
            key             = null,
            contentType     = SearchScreenItemContentType(SearchScreenNoContentType, list),
            itemContent     = { index -> itemContent(this, index) }
        )
    }
}
