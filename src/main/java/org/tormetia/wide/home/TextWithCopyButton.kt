package org.tormetia.wide.home

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString

/**
 * Shows the text with a button that puts it on the clipboard.
 */
@Composable
fun TextWithCopyButton(text: String, modifier: Modifier = Modifier) {
    val clipboardManager = LocalClipboardManager.current
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(text = text, modifier = Modifier.weight(1f))
        IconButton(onClick = { clipboardManager.setText(AnnotatedString(text)) }) {
            Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = "Copy")
        }
    }
}
