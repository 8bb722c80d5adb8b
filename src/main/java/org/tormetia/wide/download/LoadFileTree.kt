/*
 * Copies the torrent's metadata and save path into Compose state, then adds each file's path,
 * split on "/", to the tree with its file index.
 */
package org.tormetia.wide.download

import androidx.compose.runtime.MutableState
import org.libtorrent4j.TorrentInfo

internal fun loadFileTree(
    torrentDownloadHandle: TorrentDownloadHandle,
    torrentInfo: MutableState<TorrentInfo?>,
    savePath: MutableState<String?>,
    fileTree: TreeNode,
) {
    // Exceptions are only printed, so a failure part way leaves the states and tree partly filled.
    try {
        torrentInfo.value = torrentDownloadHandle.torrentHandle.torrentFile()
        savePath.value = torrentDownloadHandle.torrentHandle.savePath()

        torrentInfo.value?.files()?.let { files ->
            for (i in 0 until files.numFiles()) {
                val filePath: String =
                    files.filePath(i)
                val filePathComponents = filePath.split("/")

                fileTree.addPath(filePathComponents, i)
            }
        }

    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}
