/*
 * Supplies a fresh empty string state, used as the rememberSaveable initializer for the pending
 * download link.
 */
package org.tormetia.wide

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object NewMagnetLinkState : () -> MutableState<String> {

    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
