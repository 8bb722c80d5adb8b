/*
 * Resets the search. It empties the query, drops the current results through the view model, and
 * then removes focus from the field.
 */
package org.tormetia.wide.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

class SearchScreenClearAndFocus(
    private val viewModel: SearchScreenViewModel,
    private val focusManager: FocusManager,
    private val searchQuery: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        searchQuery.value = ""
        viewModel.clearSearchResults()
        focusManager.clearFocus()
    }
}
