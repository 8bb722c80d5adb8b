/*
 * Chooses the leading icon of the search field from the focus, query and loading states. If the
 * field is focused or holds text, and no search is loading, it shows a back arrow that clears the
 * search and removes focus. In every other case it shows a padded search glyph with no click
 * action.
 */
package org.tormetia.wide.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp

class SearchScreenLeadingIcon(
    private val focusState: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val loadingResults: MutableState<Boolean>,
    private val viewModel: SearchScreenViewModel,
    private val focusManager: FocusManager,
) {
    @Composable
    operator fun invoke() {
        when {
            // This reads as (focused or non-empty) and not loading. A focused field with an empty
            // query shows the arrow, and while loading is true the search glyph always shows.
            focusState.value.or(searchQuery.value.isNotEmpty()).and(loadingResults.value.not()) -> Icon(
                imageVector         = Icons.Filled.KeyboardArrowLeft,
                contentDescription  = "Close",
                modifier            = Modifier.clickable(onClick = SearchScreenClearAndFocus(viewModel, focusManager, searchQuery)),
            )

            else -> Icon(
                imageVector         = Icons.Filled.Search,
                contentDescription  = "Search",
                modifier            = Modifier.padding(start = 8.dp),
            )
        }
    }
}
