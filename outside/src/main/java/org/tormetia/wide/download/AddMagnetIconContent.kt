/*
 * Draws the add-magnet control's content. It shows a circular progress indicator while
 * showMagnetFetchProgress is true and a plus icon otherwise. The state is read on every run, so
 * Compose runs this body again when the flag changes. When the change flags report nothing new and
 * the composer allows skipping, all drawing is skipped.
 */
package org.tormetia.wide.download

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AddMagnetIconContent(private val showMagnetFetchProgress: MutableState<Boolean>) :
    (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The body runs unless the masked flags equal 0b0010 while the composer is skipping. For
        // example, changed = 0b0010 with skipping true goes to skipToGroupEnd.
        if (changed and 0b1011 != 0b0010 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(663423950, changed, -0b0001, "org.tormetia.wide.download.DownloadScreen.<anonymous>.<anonymous> (DownloadScreen.kt:152)")
            }
            if (getShowMagnetFetchProgress(showMagnetFetchProgress)) {
                // Each branch has its own replaceable group with a distinct key, so the indicator
                // and the icon never share composition slots when the flag flips.
                composer.startReplaceableGroup(-2024095624)
                CircularProgressIndicator(Modifier.padding(0b1000.dp), composer, 0b110)
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(-2024095520)
                Icon(Icons.Filled.Add, contentDescription = "Add Magnet Link", composer, 0b110000)
                composer.endReplaceableGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
