package org.tormetia.wide.stream

import android.app.Activity
import androidx.compose.runtime.MutableState

/** Average quality warning: hides the warning, then finishes the activity or, without one, dismisses and resets the stream. */
internal class StreamInitViewAvgWarningHideAction(
    private val activity: Activity?,
    private val onDismiss: () -> Unit,
    private val viewModel: PlaybackViewModel,
    private val showMagnetLinkQualityAvgWarning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Cleared first, so the warning is hidden whichever branch runs below.
        showMagnetLinkQualityAvgWarning.value = false
        // With no host activity, the dialog is closed through onDismiss and the playback state is
        // reset instead.
        if (activity == null) {
            onDismiss()
            viewModel.resetState()
        } else {
            activity.finish()
        }
    }
}
