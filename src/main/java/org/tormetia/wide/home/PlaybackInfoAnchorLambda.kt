/*
 * Offset callback that stores the given offset as the anchor, then sets showMenu, so the anchor is
 * updated before the flag flips.
 */
package org.tormetia.wide.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class PlaybackInfoAnchorLambda(
    private val anchorOffset: MutableState<Offset>,
    private val showMenu: MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        anchorOffset.value = offset
        // Open the dropdown menu
        showMenu.value = true
    }
}
