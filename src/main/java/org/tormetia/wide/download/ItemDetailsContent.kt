package org.tormetia.wide.download

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.libtorrent4j.TorrentInfo

/**
 * The details of one download: where it is saved, then its file tree with per-file progress.
 * Unchecking a file changes the priorities; a tap on a finished file shares it.
 */
@Composable
internal fun ItemDetailsContent(
    savePath: MutableState<String?>,
    torrentInfo: MutableState<TorrentInfo?>,
    torrentDownloadHandle: TorrentDownloadHandle,
    fileTree: TreeNode,
    fileProgress: MutableState<FloatArray?>,
    downloadScreenViewModel: DownloadScreenViewModel,
    coroutineScope: CoroutineScope,
    context: Context,
    infoHash: String
) {
    // The tree is filled by loadFileTree, which sets the torrent info first.
    torrentInfo.value?.let {
        Column {
            Text(text = savePath.value ?: "", style = MaterialTheme.typography.labelSmall)
            FileTreeItem(
                fileProgress.value,
                filePriorityChangeHandler(downloadScreenViewModel, torrentDownloadHandle),
                fileClickListener(coroutineScope, context, torrentDownloadHandle, infoHash, fileProgress),
                fileTree
            )
        }
    }
}
