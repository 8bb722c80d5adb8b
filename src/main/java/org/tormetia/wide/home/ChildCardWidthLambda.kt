/*
 * Size callback that copies a reported IntSize width, as a Float, into a shared MutableFloatState.
 */
package org.tormetia.wide.home

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.unit.IntSize

internal class ChildCardWidthLambda(private val boxWidth: MutableFloatState) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        boxWidth.floatValue = size.width.toFloat()
    }
}
