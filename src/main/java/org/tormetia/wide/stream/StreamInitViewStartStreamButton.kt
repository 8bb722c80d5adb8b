/*
 * Shows a "Continue" button on the poor-quality warning. Clicking it hides the warning and sets
 * canStartStream to true. Only when isStreamReady is already true does it also set the video URL
 * and call onDismiss; otherwise the view stays open.
 */
package org.tormetia.wide.stream

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
internal fun StreamInitViewStartStreamButton(
    viewModel: PlaybackViewModel,
    onDismiss: () -> Unit,
    showMagnetLinkQualityPoorWarning: MutableState<Boolean>,
    canStartStream: MutableState<Boolean>,
    streamUri: State<String>,
    isStreamReady: MutableState<Boolean>
) {
    TextButton(
        onClick = StreamInitViewStartStreamAction(
            viewModel, onDismiss, showMagnetLinkQualityPoorWarning,
            canStartStream, streamUri, isStreamReady
        ),
        content = { Text("Continue") }
    )
}
