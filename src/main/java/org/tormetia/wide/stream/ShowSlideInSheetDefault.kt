/*
 * Returns a fresh boolean state starting at false, so the slide-in sheet begins hidden.
 */
package org.tormetia.wide.stream

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ShowSlideInSheetDefault : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
