/*
 * Shows an "Exit" text button for the poor-quality warning. Clicking it clears that warning's
 * flag, then finishes the activity, or, without one, calls onDismiss and resets the view model.
 */
package org.tormetia.wide.stream

import android.app.Activity
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun StreamInitViewPoorWarningDismissButton(
    activity: Activity?,
    onDismiss: () -> Unit,
    viewModel: PlaybackViewModel,
    showMagnetLinkQualityPoorWarning: MutableState<Boolean>
) {
    TextButton(
        onClick = StreamInitViewPoorWarningDismissAction(
            activity, onDismiss, viewModel, showMagnetLinkQualityPoorWarning
        ),
        content = { Text("Exit") }
    )
}
