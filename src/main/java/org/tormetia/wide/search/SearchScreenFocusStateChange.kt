/*
 * Mirrors the field's focus into a Boolean state so that composables reading it, such as the
 * leading icon, react to focus changes.
 */
package org.tormetia.wide.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class SearchScreenFocusStateChange(
    private val focusState: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        focusState.value = state.isFocused
    }
}
