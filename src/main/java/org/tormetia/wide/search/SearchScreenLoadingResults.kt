/*
 * Creates a new loading flag that starts as false. Each call returns a separate state holder.
 */
package org.tormetia.wide.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SearchScreenLoadingResults : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
