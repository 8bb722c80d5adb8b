/*
 * Makes a fresh false Boolean state that the file selection handler sets to open the selection
 * dialog.
 */
package org.tormetia.wide.stream

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** State for file selection dialog. */
internal class StreamInitViewShowFileSelectDialogState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf<Boolean>(false)
    }
}
