/*
 * Shows a dialog where the user types or pastes a magnet link and submits it. Both edit paths run
 * the text through isValidMagnetLink and store the outcome in errorMessage. An empty errorMessage
 * means the text passed or nothing has been checked yet, so the Submit button reads it as the
 * validity flag. A submitted link goes to onValidSubmit and then the dialog closes through
 * onDismiss.
 */
package org.tormetia.wide.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import org.tormetia.wide.home.isValidMagnetLink

@Composable
fun MagnetInputDialog(
    onValidSubmit: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // rememberSaveable keeps the typed text and the error across configuration changes such as
    // rotation, so the dialog reopens in the same state.
    var inputText by rememberSaveable { mutableStateOf("") }
    // An empty string doubles as the "valid" flag, so every path that changes inputText must also
    // set this value.
    var errorMessage by rememberSaveable { mutableStateOf("") }
    val clipboardManager = LocalClipboardManager.current

    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            IconButton(
                onClick = {
                    onDismiss()
                },
                content = { Text(text = "Cancel") }
            )

            IconButton(
                onClick = {
                    clipboardManager.getText()?.let { clipboardText ->
                        inputText = clipboardText.text
                        // Pasting replaces the whole input instead of inserting at the cursor, and
                        // it is checked by the same rule as typing. When the clipboard has no
                        // text, getText() returns null and nothing changes.
                        errorMessage = if (isValidMagnetLink(clipboardText.text)) {
                            ""
                        } else {
                            "Invalid Magnet Link"
                        }
                    }
                },
                content = { Text(text = "Paste") }
            )

            Spacer(modifier = Modifier.width(8.dp))

            Button(
                onClick = {
                    if (errorMessage.isEmpty() && inputText.isNotEmpty()) {
                        // The link is handed over before the dialog is dismissed. Submit does
                        // nothing while an error is shown or while the field is empty, which
                        // covers both the initial state and the state after Clear.
                        onValidSubmit(inputText)
                        onDismiss()
                    }
                },
                content = { Text(text = "Submit") }
            )
        },
        title = {

        },
        text = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OutlinedTextField(
                    value = inputText,
                    onValueChange = {
                        inputText = it
                        errorMessage = if (isValidMagnetLink(it)) {
                            ""
                        } else {
                            "Invalid Magnet Link"
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = {},
                    trailingIcon = {
                        if (inputText.isNotEmpty()) {
                            // Clear empties the text and the error together, so no stale message
                            // stays visible. Submit is still blocked by the empty-text check.
                            IconButton(
                                onClick = {
                                    inputText = ""
                                    errorMessage = ""
                                },
                                content = { Text(text = "Clear") },
                            )
                        }
                    },
                    maxLines = 3,
                    shape = RoundedCornerShape(8.dp)
                )
                // The message appears under the field only while validation has failed.
                if (errorMessage.isNotEmpty()) {
                    Text(
                        text = errorMessage,
                        modifier = Modifier.padding(top = 8.dp),
                        color = Color.Red
                    )
                }
            }
        },
    )
}
