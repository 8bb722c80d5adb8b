/*
 * Shows the details of one torrent, looked up by info hash in the view model's handle list. The
 * file tree is loaded off the main thread, and per-file progress is polled on a timer. Both write
 * into remembered MutableState holders that ItemDetailsLazyListContent reads to build the list. A
 * file tap goes through handleFileClick, which shares the file only when it is complete and
 * present on disk, and shows a toast otherwise. Delete asks for confirmation, then leaves the
 * screen before removing the torrent.
 */
package org.tormetia.wide.download

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import java.io.File
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tormetia.wide.Constants
import org.tormetia.wide.home.ConfirmationDialog
import org.libtorrent4j.Priority
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentInfo

private const val TAG = "TorrentDownloadItemDetailsScreen"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TorrentDownloadItemDetailsScreen(
    navController: NavController,
    downloadScreenViewModel: DownloadScreenViewModel,
    infoHash: String
) {
    // collectAsState recomposes the screen whenever the view model emits a new handle list, so the
    // lookup below is redone on each change.
    val torrentHandleList by downloadScreenViewModel.getTorrentHandleList().collectAsState()
    // Null when no handle has this info hash, for example right after deletion; the whole screen
    // body is then skipped and nothing is drawn.
    val torrentDownloadHandle = torrentHandleList.find {
        it.infoHash == infoHash
    }
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val torrentInfo = remember { mutableStateOf<TorrentInfo?>(null) }
    val torrentSavePath = remember { mutableStateOf<String?>(null) }
    val fileProgress = remember { mutableStateOf<FloatArray?>(null) }
    // Reuse the handle's own priority state when available
    val filePriorities = remember { torrentDownloadHandle?.filePriorities ?: mutableStateOf<Array<Priority>?>(null) }
    val showDeleteConfirmationDialog = remember {
        mutableStateOf(false)
    }
    // Built once with the priorities known at first composition, or an empty array if none are
    // known yet; loadFileTree receives this same node as its fileTree.
    val root = remember {
        TreeNode(
            name = "Files",
            priority = filePriorities.value ?: emptyArray()
        )
    }
    if (torrentDownloadHandle != null) {

        // The tree load is launched on the IO dispatcher so that reading torrent metadata does not
        // block the UI thread; the effect is keyed on the handle.
        LaunchedEffect(torrentDownloadHandle) {
            coroutineScope.launch(Dispatchers.IO) {
                loadFileTree(
                    torrentDownloadHandle = torrentDownloadHandle,
                    torrentInfo = torrentInfo,
                    savePath = torrentSavePath,
                    fileTree = root
                )
            }
        }
        // Refresh per-file progress every two seconds
        LaunchedEffect(torrentDownloadHandle) {
            while (true) {
                try {
                    // With PIECE_GRANULARITY only completed pieces are counted, so the values are
                    // downloaded bytes per file, not fractions.
                    val torrentFilesProgress =
                        torrentDownloadHandle.torrentHandle.fileProgress(TorrentHandle.PIECE_GRANULARITY)
                    val fileSizeArray = getFileSizeArray(torrentInfo.value)
                    // The sizes are null until loadFileTree has set torrentInfo, so no update is
                    // made before then; a length mismatch is skipped the same way.
                    if (torrentFilesProgress != null && fileSizeArray != null && torrentFilesProgress.size == fileSizeArray.size) {
                        // Downloaded bytes are divided by file size, so 512 of 1024 bytes gives
                        // 0.5. A zero-length file gets 0 instead of a division by zero.
                        fileProgress.value =
                            FloatArray(torrentFilesProgress.size) { i -> if (fileSizeArray[i] != 0L) torrentFilesProgress[i] / fileSizeArray[i].toFloat() else 0f }
                    }
                } catch (e: Exception) {
                    // The error is printed and the loop keeps polling, so one failed read does not
                    // stop later updates.
                    e.printStackTrace()
                }
                // delay is where the loop suspends; when the effect leaves composition, its
                // cancellation ends the loop here.
                delay(2000)
            }
        }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { TorrentNameText(torrentInfo) },
                    navigationIcon = { NavigateBackButton(navController) }
                )
            },
            floatingActionButton = {
                FloatingActionButton(onClick = { showDeleteConfirmationDialog.value = true }) {
                    Text("Delete", modifier = Modifier.padding(16.dp))
                }
            }
        ) { paddingValues ->

            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    content = ItemDetailsLazyListContent(
                            torrentSavePath,
                            torrentInfo,
                            torrentDownloadHandle,
                            root,
                            fileProgress,
                            downloadScreenViewModel,
                            coroutineScope,
                            context,
                            infoHash
                        ))
            }

        }

        if (showDeleteConfirmationDialog.value) {
            // The back stack is popped before delete, so this screen does not stay open on a
            // handle that no longer exists.
            val onConfirm = {
                navController.popBackStack()
                downloadScreenViewModel.delete(torrentDownloadHandle)
                showDeleteConfirmationDialog.value = false
            }
            val onDismiss = { showDeleteConfirmationDialog.value = false }
            ConfirmationDialog(
                onConfirm = onConfirm,
                onDismiss = onDismiss,
                text = "Would you like to delete this torrent and all of its files?"
            )
        }
    }
}

/**
 * Returns null when the info or its file storage is missing. Otherwise it returns one size per
 * file index, matching the order used by fileProgress.
 */
private fun getFileSizeArray(torrentInfo: TorrentInfo?): LongArray? {
    if (torrentInfo != null) {
        val numFiles = torrentInfo.numFiles()
        torrentInfo.files()?.let { files ->
            return LongArray(numFiles) { files.fileSize(it) }
        }
    }
    return null
}

suspend fun handleFileClick(
    context: Context,
    index: Int,
    fileProgress: FloatArray,
    torrentDownloadHandle: TorrentDownloadHandle,
    infoHash: String
) {
    withContext(Dispatchers.IO) {
        val torrentDir = Constants.getTorrentDownloadDir(infoHash)
        // The path is built from the handle's torrent file and this torrent's download directory;
        // it is null when the torrent file or its files are unavailable, and the !! below then
        // throws.
        val filePath = torrentDownloadHandle.torrentHandle.torrentFile()?.files()?.run {
            filePath(index, torrentDir.path)
        }
        val file = File(filePath!!)
        // Only a ratio of exactly 1, meaning every piece of the file is complete, allows sharing.
        if (fileProgress[index] == 1f) {
            if (file.exists()) {
                shareFileAction(context, file)
            } else {
                // Toasts are shown on the main dispatcher because this block runs on IO.
                withContext(Dispatchers.Main) { FileNotFoundToast(context).show() }
            }
        } else {
            withContext(Dispatchers.Main) { DownloadInProgressToast(context).show() }
        }
    }
}

private suspend fun shareFileAction(context: Context, file: File) {
    // The authority is the package name plus ".fileprovider", so it has to match the provider
    // declared for the app, or getUriForFile fails.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        // Any type when the extension is not recognised, so apps that take any file still match.
        type = URLConnection.guessContentTypeFromName(file.name) ?: "*/*"
        // Gives the receiving app read access to the content URI, which it could not open
        // otherwise.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        putExtra(Intent.EXTRA_STREAM, uri)
    }
    // resolveActivity returns null when no installed app accepts ACTION_SEND with this type; the
    // chooser is shown only when at least one does.
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(Intent.createChooser(intent, "Share file"))
    } else {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "No app found to open to this file!", Toast.LENGTH_SHORT).show()
        }

    }
}
