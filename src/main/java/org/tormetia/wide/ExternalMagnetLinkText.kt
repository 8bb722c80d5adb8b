package org.tormetia.wide

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Body of the external magnet link chooser: stream the link or download it.
 */
class ExternalMagnetLinkText {
    @Composable
    fun DefaultDialogActionButtonRow(onStreamAction: () -> Unit, onDownloadAction: () -> Unit) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            Button(onClick = onStreamAction) {
                Text("Stream")
            }
            Button(onClick = onDownloadAction) {
                Text("Download")
            }
        }
    }
}
