/*
 * Each call returns a new int state holding View.GONE, so the value starts out hidden.
 */
package org.tormetia.wide.stream

import android.view.View
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

object ControllerVisibleDefault : () -> MutableIntState {
    override fun invoke(): MutableIntState {
        return mutableIntStateOf(View.GONE)
    }
}
