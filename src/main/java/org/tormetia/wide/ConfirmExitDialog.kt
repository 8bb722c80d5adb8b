/*
 * Shows a Material 3 alert asking the user to confirm leaving, with Exit calling onConfirm and
 * Cancel calling onDismiss.
 */
package org.tormetia.wide

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ConfirmExitDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The dialog holds no visibility state of its own; neither callback closes it, so the caller
    // must stop composing it.
    AlertDialog(
        onDismissRequest = onDismiss, // Dismiss when tapped outside
        confirmButton = {
            Button(onClick = onConfirm) {
                Text("Exit")
            }
        },
        dismissButton = {
            Button(onClick = onDismiss) {
                Text("Cancel")
            }
        },
        title = { Text("Confirm Exit") },
        text = { Text("Are you sure you want to exit?") }
    )
}
