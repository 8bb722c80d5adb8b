/*
 * Each call creates a new Compose boolean state that starts out false
 */
package org.tormetia.wide

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ShowActionChooserDialogState : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
