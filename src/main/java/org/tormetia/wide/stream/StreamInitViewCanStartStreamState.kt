package org.tormetia.wide.stream

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** State for swarm quality (poor) warning acknowledgment; allows user to proceed despite poor quality. */
internal class StreamInitViewCanStartStreamState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        // Starts false; StreamInitViewStartStreamAction sets it when the poor warning is accepted.
        return mutableStateOf<Boolean>(false)
    }
}
