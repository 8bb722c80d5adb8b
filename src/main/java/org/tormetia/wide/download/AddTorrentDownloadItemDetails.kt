/*
 * Shows a dialog listing a torrent's files as a tree before download. Each file path is added to a
 * remembered root TreeNode holding one Priority per file, and FileTreeItem draws that tree.
 * Download passes the root's priority array to onConfirm, while the cancel icon or a dismiss
 * request calls onDismiss.
 */
package org.tormetia.wide.download

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.libtorrent4j.Priority
import org.libtorrent4j.TorrentInfo

@Composable
fun AddTorrentDownloadItemDetails(
    torrentInfo: TorrentInfo,
    onDismiss: () -> Unit,
    onConfirm: (Array<Priority>) -> Unit
) {
    val numFiles = torrentInfo.numFiles()
    // One slot per file index, each starting at Priority.DEFAULT.
    val priorities = Array(numFiles){Priority.DEFAULT}
    // remember keeps the first root node across recompositions, so its array is the one sent on
    // confirm.
    val rootNode = remember { TreeNode("Files", priority = priorities) }
    val fileStorage = torrentInfo.files()
    // When files() gives null, the tree stays as the bare root.
    fileStorage?.let {
        val size = it.numFiles()
        for (i in 0..<size) {
            val path = it.filePath(i)
            // For example, "album/cd1/a.mp3" gives the parts album, cd1 and a.mp3, with i as that
            // file's slot in the priority array.
            rootNode.addPath(path.split("/"), i)
        }
    }

    AlertDialog(
        modifier = Modifier.padding(top = 64.dp, bottom = 64.dp),
        confirmButton = {
            Button(
                onClick = {onConfirm.invoke(rootNode.priority)}
            ) { Text("Download") }
        },
        dismissButton = {
            IconButton(
                onClick = { onDismiss() },
            ) { Icon(imageVector = Icons.Default.Cancel, contentDescription = "") }
        },
        title = { Text(text = torrentInfo.name() ?: "NA", maxLines = 1, style = MaterialTheme.typography.headlineSmall) },
        onDismissRequest = { onDismiss() }, text = {
            LazyColumn(

            ) {
                item {
                    // Only the root is passed, with no progress and empty click handlers.
                    FileTreeItem(fileProgress = null, onPriorityChange = {}, onFileClick = {}, node = rootNode)
                }
            }
        })
}
