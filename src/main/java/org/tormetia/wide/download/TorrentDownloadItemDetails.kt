/*
 * Shows a torrent's files in a dialog as a tree built from each file's slash-separated path, and
 * lets the user share a downloaded file. TorrentDownloadItemDetails rebuilds the tree's paths from
 * the torrent's file storage on each composition. It hands per-file progress and the tree to
 * FileTreeItem and forwards priority changes to the caller. When FileTreeItem reports a file
 * index, the file's on-disk path is resolved under the download directory and passed to shareFile,
 * which sends it through a chooser using a FileProvider URI.
 */
package org.tormetia.wide.download

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File
import java.net.URLConnection
import org.tormetia.wide.Constants
import org.libtorrent4j.Priority
import org.libtorrent4j.TorrentHandle

private const val TAG = "TorrentDownloadItemDetails"

@Composable
fun TorrentDownloadItemDetails(
    torrentHandle: TorrentHandle,
    fileProgress: FloatArray,
    priority: Array<Priority>,
    onPriorityChange: (Array<Priority>) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val torrentFile = torrentHandle.torrentFile()

    // remember has no keys, so the same root node, holding the priority array from the first
    // composition, is kept across recompositions.
    val tree = remember {
        TreeNode(
            name = "Files",
            priority = priority
        )
    }

    // The directory name is the string form of the info hash, upper-cased.
    val torrentDownloadDir = Constants.getTorrentDownloadDir(torrentHandle.infoHash().toString().uppercase())

    // When files() returns null, no paths are added and the tree keeps only its root.
    torrentFile.files()?.let { fileStorage ->
        val numFiles = fileStorage.numFiles()
        for (index in 0 until numFiles) {
            val path = fileStorage.filePath(index)
            // For example, "show/s1/e1.mkv" becomes ["show", "s1", "e1.mkv"], which is passed
            // along with the file's index in storage.
            val parts = path.split("/")
            tree.addPath(parts, index)
        }
    }

    AlertDialog(
        confirmButton = {},
        modifier = Modifier.padding(top = 64.dp, bottom = 64.dp),
        onDismissRequest = { onDismiss() },
        dismissButton = {
            IconButton(
                onClick = { onDismiss() }
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "button drop down arrow back"
                )
            }
        },
        title = {
            Text(
                text = torrentFile.name() ?: "NA",
                style = MaterialTheme.typography.headlineSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        text = {
            LazyColumn {
                item {
                    FileTreeItem(fileProgress, { newPriority -> onPriorityChange(newPriority) }, { fileIndex ->
                        val file = File(torrentFile.files().filePath(fileIndex, torrentDownloadDir.path))
                        Log.d(TAG, "TorrentDownloadItemDetails: ${file.path}")
                        shareFile(context, file)
                    }, tree)
                }
            }
        }
    )
}

fun shareFile(context: Context, file: File) {
    // The authority must match a FileProvider declared in the manifest, or getUriForFile throws
    // IllegalArgumentException.
    val uri = FileProvider.getUriForFile(
        context,
        context.packageName + ".fileprovider", // Specify the authority parameter here
        file
    )

    val intent = Intent(Intent.ACTION_SEND)
    // guessContentTypeFromName returns null for unknown extensions, leaving the intent without a
    // type.
    intent.type = URLConnection.guessContentTypeFromName(file.name)
    // Lets the receiving app read the content URI without a storage permission.
    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

    intent.putExtra(Intent.EXTRA_STREAM, uri)

    // resolveActivity returns null when no installed activity handles the intent, so a toast is
    // shown instead of the chooser.
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(Intent.createChooser(intent, "Share file"))
    } else {
        Toast.makeText(context, "No app found to open to this file!", Toast.LENGTH_SHORT).show()
    }
}
