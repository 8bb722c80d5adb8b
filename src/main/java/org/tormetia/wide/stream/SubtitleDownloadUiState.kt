package org.tormetia.wide.stream

/**
 * Shared by every subtitle row: Loading while one download runs, Complete when it ended, whether
 * or not a file was written.
 */
sealed class SubtitleDownloadUiState {
    data object Init : SubtitleDownloadUiState()
    data object Loading : SubtitleDownloadUiState()
    data object Complete : SubtitleDownloadUiState()
}
