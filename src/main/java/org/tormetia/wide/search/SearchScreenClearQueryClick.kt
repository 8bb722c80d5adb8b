/*
 * Click handler for the clear icon. It discards the results before emptying the query, but unlike
 * the full reset it leaves focus where it is.
 */
package org.tormetia.wide.search

import androidx.compose.runtime.MutableState

class SearchScreenClearQueryClick(
    private val viewModel: SearchScreenViewModel,
    private val searchQuery: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearSearchResults()
        searchQuery.value = ""
    }
}
