package org.tormetia.wide.stream

import android.app.Activity
import androidx.compose.runtime.MutableState

/** Poor quality warning secondary action: hides the warning, then finishes the activity or dismisses and resets. */
internal class StreamInitViewPoorWarningDismissAction(
    private val activity: Activity?,
    private val onDismiss: () -> Unit,
    private val viewModel: PlaybackViewModel,
    private val showMagnetLinkQualityPoorWarning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Cleared first, so the warning is hidden whichever branch runs below.
        showMagnetLinkQualityPoorWarning.value = false
        // With no activity to finish, the dialog is dismissed and the playback state reset.
        if (activity == null) {
            onDismiss()
            viewModel.resetState()
        } else {
            activity.finish()
        }
    }
}
