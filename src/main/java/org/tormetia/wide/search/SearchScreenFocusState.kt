/*
 * Creates a new focus flag that starts unfocused. Each call returns a separate state holder.
 */
package org.tormetia.wide.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SearchScreenFocusState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
