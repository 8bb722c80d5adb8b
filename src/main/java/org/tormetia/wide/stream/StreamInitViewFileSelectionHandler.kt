/*
 * Turns the torrent's file list into a choice: it stores the list, then either reports a file
 * index to the listener or opens the selection dialog, never both.
 */
package org.tormetia.wide.stream

import androidx.compose.runtime.MutableState
import org.tormetia.wide.stream.server.TorrentServerStreamHandler

/** Called when stream handler has file list; sets availableFiles, auto-selects single file or shows selector. */
internal class StreamInitViewFileSelectionHandler(
    private val streamFileIndex: Int,
    private val availableFiles: MutableState<List<String>>,
    private val showFileSelectDialog: MutableState<Boolean>,
) : (List<String>, TorrentServerStreamHandler.StreamFileSelectionListener) -> Unit {
    override fun invoke(
        fileList: List<String>,
        listener: TorrentServerStreamHandler.StreamFileSelectionListener
    ) {
        availableFiles.value = fileList
        // A lone file is picked as index 0 without checking whether it is media.
        if (availableFiles.value.size == 1) {
            listener.onFileSelected(0, 0L, 0)
            return
        }
        val mediaCount = countMediaFiles(availableFiles.value)
        // The dialog opens only with several media files and no preset index; e.g. 3 files, 2
        // media, streamFileIndex -1 opens it and reports nothing. With zero media files, the
        // branch below forces it open.
        showFileSelectDialog.value = mediaCount > 1 && streamFileIndex == -1
        if (!showFileSelectDialog.value) {
            if (mediaCount == 1) {
                listener.onFileSelected(
                    determineMediaFileIndex(availableFiles.value),
                    0L,
                    0
                )
            } else if (mediaCount > 1) {
                listener.onFileSelected(streamFileIndex, 0L, 0)
            } else {
                showFileSelectDialog.value = true
            }
        }
    }
}
