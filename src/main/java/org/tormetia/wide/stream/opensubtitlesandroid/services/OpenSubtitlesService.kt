package org.tormetia.wide.stream.opensubtitlesandroid.services

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import java.net.URL
import java.util.zip.GZIPInputStream
import org.tormetia.wide.stream.opensubtitlesandroid.models.OpenSubtitleItem

/**
 * Blocking calls, made off the main thread by the callers.
 */
class OpenSubtitlesService {

    /**
     * The API answers a JSON array of items; it asks every client to name itself in X-User-Agent.
     */
    fun search(userAgent: String, url: String): Array<OpenSubtitleItem> {
        val connection = URL(url).openConnection()
        connection.setRequestProperty("X-User-Agent", userAgent)
        return connection.getInputStream().reader().use {
            Gson().fromJson(it, Array<OpenSubtitleItem>::class.java)
        }
    }

    /**
     * Unpacks the item's gzip download into uri, replacing what was there.
     */
    fun downloadSubtitle(context: Context, openSubtitleItem: OpenSubtitleItem, uri: Uri) {
        GZIPInputStream(URL(openSubtitleItem.subDownloadLink).openStream()).use { input ->
            context.contentResolver.openOutputStream(uri)!!.use { input.copyTo(it) }
        }
    }
}
