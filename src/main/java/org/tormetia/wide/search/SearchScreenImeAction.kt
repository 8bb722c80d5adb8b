/*
 * Runs a search when the keyboard action key is pressed. It first clears the old results and sets
 * loading to true, then hides the keyboard. Finally it starts the search in the view model and
 * drops focus.
 */
package org.tormetia.wide.search

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

class SearchScreenImeAction(
    private val viewModel: SearchScreenViewModel,
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val searchQuery: MutableState<String>,
    private val loadingResults: MutableState<Boolean>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // With an empty query the handler does nothing, so the results, the loading flag and focus
        // all stay as they are.
        if (searchQuery.value.isNotEmpty()) {
            viewModel.clearSearchResults()
            // Setting this before the search starts makes the trailing icon show a spinner and
            // keeps the leading icon as the search glyph.
            loadingResults.value = true
            keyboardController?.hide()
            viewModel.searchForQuery(searchQuery.value)
            focusManager.clearFocus()
        }
    }
}
