package org.tormetia.wide.stream

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** State for runtime list of files in torrent (from server). */
internal class StreamInitViewAvailableFilesState : () -> MutableState<List<String>> {
    override fun invoke(): MutableState<List<String>> {
        // Starts empty; StreamInitViewFileSelectionHandler fills it once the file list arrives.
        return mutableStateOf<List<String>>(emptyList())
    }
}
