package org.tormetia.wide.stream

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Poor quality warning primary action: hides the warning, allows the stream to start and, if it is ready, sets the video URL and dismisses. */
internal class StreamInitViewStartStreamAction(
    private val viewModel: PlaybackViewModel,
    private val onDismiss: () -> Unit,
    private val showMagnetLinkQualityPoorWarning: MutableState<Boolean>,
    private val canStartStream: MutableState<Boolean>,
    private val streamUri: State<String>,
    private val isStreamReady: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMagnetLinkQualityPoorWarning.value = false
        // Set even when the stream isn't ready yet, so the acceptance is kept while this action
        // leaves the dialog open.
        canStartStream.value = true
        // Only dismisses once the stream is ready; the video URL is set before onDismiss runs.
        if (streamUri.value != null && isStreamReady.value) {
            viewModel.setVideoUrl()
            onDismiss()
        }
    }
}
