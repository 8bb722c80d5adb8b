/*
 * Models the subtitle search screen as a closed set of states; Init and Success each carry their
 * own list, while Loading and NoResults carry none.
 */
package org.tormetia.wide.stream

import org.tormetia.wide.stream.opensubtitlesandroid.models.OpenSubtitleItem

sealed class SubtitleSearchUiState {

    data class Init(
        val subtitles: List<OpenSubtitleItem>
    ) : SubtitleSearchUiState()

    data object Loading : SubtitleSearchUiState()
    data class Success(val results: List<OpenSubtitleItem>) : SubtitleSearchUiState()
    data object NoResults : SubtitleSearchUiState()
}
