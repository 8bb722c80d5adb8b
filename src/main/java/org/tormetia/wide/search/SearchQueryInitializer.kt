/*
 * Creates a new Compose state holding an empty string each time it is invoked.
 */
package org.tormetia.wide.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SearchQueryInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
