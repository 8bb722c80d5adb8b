/*
 * Offset callback that ignores the offset and flips the shared expanded flag on each call.
 */
package org.tormetia.wide.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class PlaybackInfoExpandLambda(private val isExpanded: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        isExpanded.value = !isExpanded.value
    }
}
