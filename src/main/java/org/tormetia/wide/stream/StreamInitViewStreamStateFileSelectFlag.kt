/*
 * Each call returns a new, independent false Boolean state; hold on to one instance to share it.
 */
package org.tormetia.wide.stream

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class StreamInitViewStreamStateFileSelectFlag : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf<Boolean>(false)
    }
}
