/*
 * Writes each text-field edit straight into the shared query state, replacing the previous string.
 */
package org.tormetia.wide.search

import androidx.compose.runtime.MutableState

class SearchQueryChange(
    private val searchQuery: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(query: String) {
        searchQuery.value = query
    }
}
