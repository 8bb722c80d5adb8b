/*
 * Shows an "Exit" text button for the average-quality warning. Clicking it hides that warning,
 * then finishes the activity, or, with no activity, calls onDismiss and resets the view model.
 */
package org.tormetia.wide.stream

import android.app.Activity
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun StreamInitViewAvgWarningCloseButton(
    activity: Activity?,
    onDismiss: () -> Unit,
    viewModel: PlaybackViewModel,
    showMagnetLinkQualityAvgWarning: MutableState<Boolean>
) {
    TextButton(
        onClick = StreamInitViewAvgWarningHideAction(activity, onDismiss, viewModel, showMagnetLinkQualityAvgWarning),
        content = { Text("Exit") }
    )
}
