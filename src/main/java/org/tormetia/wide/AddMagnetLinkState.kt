/*
 * Each call creates a new Compose string state starting out empty
 */
package org.tormetia.wide

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object AddMagnetLinkState : () -> MutableState<String> {
    override fun invoke() = mutableStateOf("")
}
