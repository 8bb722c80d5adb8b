/*
 * Stores the measured height of a laid-out element in dp, converting its pixel height with the
 * current density. For example, 800 px at density 2.0 stores 400 dp.
 */
package org.tormetia.wide.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

class SearchScreenColumnHeightMeasure(
    private val density: Density,
    private val columnHeightDp: MutableState<Dp>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        columnHeightDp.value = with(density) {
            coordinates.size.height.toDp()
        }
    }
}
