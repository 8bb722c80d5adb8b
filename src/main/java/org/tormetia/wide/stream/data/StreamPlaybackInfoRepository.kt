package org.tormetia.wide.stream.data

import android.content.Context
import org.tormetia.wide.Constants
import java.util.Date

/**
 * One recent stream of the older versions. lastPlayedDate is kept in the file as epoch
 * milliseconds.
 */
data class StreamPlaybackInfo(
    val title: String,
    val magnetLink: String,
    val currentPlaybackPosition: Long,
    val totalPlaybackDuration: Long,
    val lastPlayedDate: Date
)

/**
 * Reads the stream history that older versions kept in Constants.getStreamInfoDirFile: one entry a
 * line, its five fields split by tabs, in the order of StreamPlaybackInfo.
 */
class StreamPlaybackInfoRepository {

    fun getStreamPlaybackInfo(context: Context): List<StreamPlaybackInfo> {
        return Constants.getStreamInfoDirFile(context).readLines().filter { it.isNotBlank() }.map {
            val fields = it.split("\t")
            StreamPlaybackInfo(
                fields[0], fields[1], fields[2].toLong(), fields[3].toLong(), Date(fields[4].toLong())
            )
        }
    }

    fun clearStreamPlaybackInfo(context: Context) {
        Constants.getStreamInfoDirFile(context).writeText("")
    }
}
