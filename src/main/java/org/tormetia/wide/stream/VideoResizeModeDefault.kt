/*
 * Returns a new int state set to RESIZE_MODE_FIT, so video starts scaled to fit inside the view
 * while keeping its aspect ratio.
 */
package org.tormetia.wide.stream

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.media3.ui.AspectRatioFrameLayout

object VideoResizeModeDefault : () -> MutableIntState {
    override fun invoke(): MutableIntState {
        return mutableIntStateOf(AspectRatioFrameLayout.RESIZE_MODE_FIT)
    }
}
