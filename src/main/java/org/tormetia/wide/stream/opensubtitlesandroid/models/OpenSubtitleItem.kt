package org.tormetia.wide.stream.opensubtitlesandroid.models

import com.google.gson.annotations.SerializedName

/**
 * One entry of a search answer. SubDownloadLink points at the gzip-compressed subtitle file.
 */
data class OpenSubtitleItem(
    @SerializedName("SubFileName") val subFileName: String,
    @SerializedName("SubLanguageID") val subLanguageID: String,
    @SerializedName("SubDownloadLink") val subDownloadLink: String,
)
