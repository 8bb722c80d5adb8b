/*
 * Shows a near-full-screen dialog that lists files as buttons under a close button. Each row's
 * button uses MediaFileClick, so only media files reach onFileClick with their list index, and
 * FileRowContent draws the row. The close button goes through SelectFileDismiss to onDismiss. Taps
 * outside the dialog and back presses do not close it, so the caller has to stop showing the
 * dialog from onDismiss or onFileClick.
 */
package org.tormetia.wide.stream

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * An empty files list shows just the close button; the index passed to onFileClick is a position
 * in this same list.
 */
@Composable
fun SelectFileDialog(files:List<String>,onDismiss: () -> Unit,onFileClick:(Int) -> Unit){
    Dialog(
        onDismissRequest = { /* No-op. The dialog is closed only through onDismiss in its content. */ },
        properties = DialogProperties(
            usePlatformDefaultWidth = false // Allows the dialog to occupy more of the screen
        )
    ){
        // Dialog content
        Surface(
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, top = 64.dp, bottom = 64.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.background
        ) {
            Column {
                IconButton(onClick = SelectFileDismiss(onDismiss)) {
                    Icon(Icons.Filled.Close, contentDescription = "Close")
                }
                // LazyColumn composes only the visible rows, so a long list scrolls inside the
                // surface's 64.dp top and bottom margins.
                LazyColumn {
                    itemsIndexed(files) { index, file ->
                        Button(
                            onClick = MediaFileClick(file, onFileClick, index),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // A new FileRowContent is built on each composition and invoked with
                            // the button's RowScope; here file and files[index] are the same
                            // entry.
                            FileRowContent(file, files, index)(this)
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun SelectFileDialogPreview(){
    // Fifteen sample names, including long ones, to check wrapping and scrolling; both callbacks
    // do nothing.
    SelectFileDialog(files = listOf("Filejskdnckdsjncksjdjvkdsnvjdsbckjshbdcjhdsbcjhdbcjjsdjksueshdjshd1.mp4",
        "File2.mp4",
        "File3.mp4",
        "Filejskdnckdsjncksjdjvkdsnvjdsbckjshbdcjhdsbcjhdbcjjsdjksueshdjshd1.mp4",
        "File2.mp4",
        "File3.mp4",
        "Filejskdnckdsjncksjdjvkdsnvjdsbckjshbdcjhdsbcjhdbcjjsdjksueshdjshd1.mp4",
        "File2.mp4",
        "File3.mp4",
        "Filejskdnckdsjncksjdjvkdsnvjdsbckjshbdcjhdsbcjhdbcjjsdjksueshdjshd1.mp4",
        "File2.mp4",
        "File3.mp4",
        "Filejskdnckdsjncksjdjvkdsnvjdsbckjshbdcjhdsbcjhdbcjjsdjksueshdjshd1.mp4",
        "File2.mp4",
        "File3.mp4"),{},{})
}
