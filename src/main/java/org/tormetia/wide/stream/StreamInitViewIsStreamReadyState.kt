/*
 * Makes a fresh false Boolean state; the start-stream action sets the video URL and dismisses only
 * once this is true.
 */
package org.tormetia.wide.stream

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** State for whether stream is ready. */
internal class StreamInitViewIsStreamReadyState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf<Boolean>(false)
    }
}
