package org.tormetia.wide.stream

import android.app.Activity

/** Closes the activity or, if no activity, dismisses the dialog and resets stream. */
internal class StreamInitViewFinishAction(
    private val activity: Activity?,
    private val onDismiss: () -> Unit,
    private val viewModel: PlaybackViewModel,
) : () -> Unit {
    override fun invoke() {
        // With an activity, only finish() runs; onDismiss and resetState are called only when
        // there is none.
        if (activity == null) {
            onDismiss()
            viewModel.resetState()
        } else {
            activity.finish()
        }
    }
}
