package org.tormetia.wide

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * Title of the external magnet link chooser: the link itself.
 */
class ExternalMagnetLinkTitle {
    @Composable
    fun DefaultText(text: String) {
        Text(text = text, maxLines = 3, overflow = TextOverflow.Ellipsis)
    }
}
