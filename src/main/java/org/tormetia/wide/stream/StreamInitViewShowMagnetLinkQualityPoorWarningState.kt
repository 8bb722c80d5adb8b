package org.tormetia.wide.stream

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** State for swarm quality (poor) warning – requires a decision from the user. */
internal class StreamInitViewShowMagnetLinkQualityPoorWarningState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        // Starts false; either poor-warning button action clears it again.
        return mutableStateOf<Boolean>(false)
    }
}
