package org.tormetia.wide

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Close icon of the external magnet link chooser.
 */
class ExternalMagnetLinkDismissIcon {
    @Composable
    fun DefaultIcon(imageVector: ImageVector) {
        Icon(imageVector = imageVector, contentDescription = "Close")
    }
}
