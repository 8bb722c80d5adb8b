/*
 * Builds a per-file click callback: each index it receives starts a new coroutine in the given
 * scope, which runs runFileClick with the captured context, download handle, info hash and
 * progress state.
 */
package org.tormetia.wide.download

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun fileClickListener(
    coroutineScope: CoroutineScope,
    context: Context,
    torrentDownloadHandle: TorrentDownloadHandle,
    infoHash: String,
    fileProgress: MutableState<FloatArray?>,
): (Int) -> Unit =
    { index ->
        coroutineScope.launch {
            runFileClick(
                context,
                index,
                torrentDownloadHandle,
                infoHash,
                fileProgress,
            )
        }
    }
