/*
 * Makes a fresh false Boolean state; the average-warning exit action sets it back to false before
 * leaving.
 */
package org.tormetia.wide.stream

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** State for swarm quality (average) warning. */
internal class StreamInitViewShowMagnetLinkQualityAvgWarningState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf<Boolean>(false)
    }
}
