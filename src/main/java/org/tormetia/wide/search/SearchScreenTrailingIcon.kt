/*
 * Picks the trailing content of the search field. While results load it shows a progress spinner.
 * Otherwise it shows a clear button when the query has text, and nothing at all when the field is
 * empty and idle.
 */
package org.tormetia.wide.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SearchScreenTrailingIcon(
    private val loadingResults: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val viewModel: SearchScreenViewModel,
) {
    @Composable
    operator fun invoke() {
        when {
            // This branch is checked first, so a loading search hides the clear button even when
            // the query has text.
            loadingResults.value    -> CircularProgressIndicator()

            // Clicking clears the results and then the query, and keeps focus in the field.
            searchQuery.value.isNotEmpty() -> Icon(
                imageVector         = Icons.Filled.Clear,
                contentDescription  = "Clear",
                modifier            = Modifier
                    .padding(end = 8.dp)
                    .clickable(
                        enabled     = true,
                        onClick     = SearchScreenClearQueryClick(
                            viewModel   = viewModel,
                            searchQuery = searchQuery
                        )
                    )
            )
        }
    }
}
