/*
 * Groups shared helpers and fixed values for a torrent streaming app: file-type checks by
 * extension, on-demand creation of storage folders, formatting of sizes and ISO 8601 durations,
 * and building and parsing of magnet links. Internal folders sit under filesDir/SandRe. Downloads
 * go to a Torrent-Downloads folder in the public Downloads directory, with each torrent in a
 * subfolder named by its info hash. Every folder getter creates its folder if it is absent, so
 * callers need no setup order. Magnet building and parsing share the xt=urn:btih: and dn=
 * parameter forms.
 */
package org.tormetia.wide

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.io.File
import java.net.URLDecoder
import java.time.Duration
import java.time.Period
import java.time.format.DateTimeParseException
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow
import org.tormetia.wide.home.TutorialStep
import org.tormetia.wide.search.data.TorrentSearchResult

object Constants {

    private const val TORRENT_SAVE_DIR = "Torrents"
    const val SHARE_TEXT =
        "\uD83D\uDE80 Check out this amazing app! \uD83D\uDE80" +
                "Seamlessly stream torrents using magnet links with ease." +
                "Features include file selection, PiP mode, and audio playback." +
                "Download now and experience the future of torrent streaming! \uD83C\uDFAC\uD83C\uDFA7"
    const val PRIVACY_POLICY_URI =
        "https://policy.example/privacy-policy.md"
    const val SOCIALS_REDDIT_URI = "https://forum.example/r/community/"
    const val SOCIALS_X_URI = "https://social.example/account"
    const val DISCORD_URI = "https://chat.example/invite"
    const val MAGNET_FETCH_TIMEOUT_SECONDS = 69
    const val PACKAGE_NAME: String = "org.tormetia.wide"
    const val PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=$PACKAGE_NAME"
    const val SUBSCRIPTION_SKU = "sand_premium"
    /**
     * Built at compile time from the SKU and package name constants, so changing either one
     * changes this query string.
     */
    const val SUBSCRIPTION_SKU_PLAY_URI =
        "https://play.google.com/store/account/subscriptions?sku=$SUBSCRIPTION_SKU&package=$PACKAGE_NAME"

    /**
     * Matches only on the final extension, case-insensitively and including the dot, so "clip.MKV"
     * counts and a bare "mp3" does not; file contents are never checked.
     */
    fun isMediaFile(fileName: String): Boolean {
        return isVideoFile(fileName) || isAudioFile(fileName)
    }

    fun isAudioFile(fileName: String): Boolean {
        val audioExtensions = listOf(".mp3", ".wav", ".ogg", ".aac", ".flac", ".m4a", ".wma")
        return audioExtensions.any { fileName.endsWith(it, ignoreCase = true) }
    }

    fun isVideoFile(fileName: String): Boolean {
        val videoExtensions =
            listOf(".mp4", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".webm", ".3gp", ".mpg", ".mpeg")
        return videoExtensions.any { fileName.endsWith(it, ignoreCase = true) }
    }

    /**
     * Returns the internal folder filesDir/SandRe/Torrents, creating it and any missing parents on
     * first request.
     */
    fun getTorrentSaveDir(context: Context): File {
        val torrentDownloadDir = File(File(context.filesDir, ROOT_DIR), TORRENT_SAVE_DIR)

        if (!torrentDownloadDir.exists()) {
            torrentDownloadDir.mkdirs()
        }

        return torrentDownloadDir
    }

    private const val TORRENT_DOWNLOAD_DIR = "Torrent-Downloads"

    /**
     * Returns the public Downloads/Torrent-Downloads folder; getTorrentDownloadDir builds one
     * subfolder per info hash under this root.
     */
    fun getTorrentDownloadRootDir(): File {
        val torrentDownloadDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            TORRENT_DOWNLOAD_DIR
        )

        if (!torrentDownloadDir.exists()) {
            torrentDownloadDir.mkdirs()
        }

        return torrentDownloadDir
    }

    /**
     * Uses the same Torrent-Downloads name, but under the app's internal filesDir/SandRe. It pairs
     * with getTorrentDownloadDirLegacy the same way the public root pairs with
     * getTorrentDownloadDir.
     */
    fun getTorrentDownloadRootDirLegacy(context: Context): File {
        val torrentDownloadDirLegacy = File(File(context.filesDir, ROOT_DIR), TORRENT_DOWNLOAD_DIR)

        if (!torrentDownloadDirLegacy.exists()) {
            torrentDownloadDirLegacy.mkdirs()
        }

        return torrentDownloadDirLegacy
    }

    fun getTorrentDownloadDirLegacy(context: Context, infoHash: String): File {
        val torrentDownloadDirLegacy = getTorrentDownloadRootDirLegacy(context)
        val torrentSaveDirLegacyWithHash = File(torrentDownloadDirLegacy, infoHash)

        if (!torrentSaveDirLegacyWithHash.exists()) {
            torrentSaveDirLegacyWithHash.mkdirs()
        }

        return torrentSaveDirLegacyWithHash
    }

    /**
     * The info hash is used verbatim as the folder name, so the same hash always maps to the same
     * folder and is created at most once.
     */
    fun getTorrentDownloadDir(infoHash: String): File {
        val torrentDownloadDir = getTorrentDownloadRootDir()
        val torrentDownloadDirWithHash = File(torrentDownloadDir, infoHash)

        if (!torrentDownloadDirWithHash.exists()) {
            torrentDownloadDirWithHash.mkdirs()
        }

        return torrentDownloadDirWithHash
    }

    /**
     * Shared first folder under filesDir for every internal path built in this object.
     */
    private const val ROOT_DIR = "SandRe"
    private const val STREAM_INFO_DIR = "Streams"
    private const val STREAM_INFO_DIR_FILE_NAME = "RecentStreamsV1"

    private fun getStreamInfoDir(context: Context): File {
        val streamInfoDir = File(File(context.filesDir, ROOT_DIR), STREAM_INFO_DIR)

        if (!streamInfoDir.exists()) {
            streamInfoDir.mkdirs()
        }

        return streamInfoDir
    }

    /**
     * Returns filesDir/SandRe/Streams/RecentStreamsV1, creating the folder and an empty file if
     * absent, so readers never meet a missing file.
     */
    fun getStreamInfoDirFile(context: Context): File {
        val streamInfoDirFile = File(getStreamInfoDir(context), STREAM_INFO_DIR_FILE_NAME)

        if (!streamInfoDirFile.exists()) {
            streamInfoDirFile.createNewFile()
        }

        return streamInfoDirFile
    }

    private const val SUBTITLE_SAVE_DIR = "Subtitles"

    fun getSubtitleSaveDir(context: Context): File {
        val subtitleDownloadDir = File(File(context.filesDir, ROOT_DIR), SUBTITLE_SAVE_DIR)

        if (!subtitleDownloadDir.exists()) {
            subtitleDownloadDir.mkdirs()
        }

        return subtitleDownloadDir
    }

    private val SUBTITLE_LANG_IDS = listOf(
        "eng",
        "fre",
        "gem",
        "chi",
        "rus",
        "spa",
        "ita",
        "por",
        "jpn",
        "dut",
        "ara",
        "kor",
        "hin",
        "swe",
        "dan",
        "fin",
        "ell",
        "nor",
        "pol",
        "cze"
    )

    /**
     * Hands out the same read-only list on every call.
     */
    fun getSubtitleLangIds() = SUBTITLE_LANG_IDS

    /**
     * Audio is tested before video; the two extension lists share no entry, so each name maps to
     * one icon, and anything else gets the generic document icon.
     */
    fun getIconForFileType(file: String) = when {
        isAudioFile(file) -> R.drawable.music_note_24px
        isVideoFile(file) -> R.drawable.movie_24px
        else -> R.drawable.unknown_document_24px
    }

    /**
     * Input containing "T" is parsed as a Duration, otherwise as a Period. For example, "PT2H5M"
     * gives "2 hours 5 minutes", while "P1Y2M" gives "year 2 months", since a count of 1 prints
     * only the unit. Zero parts are skipped, so "PT0S" yields an empty string, and unparsable
     * input yields the fixed error text.
     */
    fun convertIsoDurationToString(isoDuration: String): String {
        return try {
            if (isoDuration.contains("T")) {
                val duration = Duration.parse(isoDuration)
                val days = duration.toDays()
                // Modulo keeps each unit to its remainder after the larger units: "PT26H" gives
                // days 1 and hours 2, printed as "day 2 hours".
                val hours = duration.toHours() % 24
                val minutes = duration.toMinutes() % 60
                val seconds = duration.seconds % 60

                buildString {
                    if (days > 0) append("${if (days == 1L) "" else days} day${if (days > 1) "s" else ""} ")
                    if (hours > 0) append("${if (hours == 1L) "" else hours} hour${if (hours > 1) "s" else ""} ")
                    if (minutes > 0) append("${if (minutes == 1L) "" else minutes} minute${if (minutes > 1) "s" else ""} ")
                    if (seconds > 0) append("${if (seconds == 1L) "" else seconds} second${if (seconds > 1) "s" else ""}")
                }.trim()
            } else {
                // Period keeps weeks as days, so "P2W" prints "14 days".
                val period = Period.parse(isoDuration)
                val years = period.years
                val months = period.months
                val days = period.days

                buildString {
                    if (years > 0) append("${if (years == 1) "" else years} year${if (years > 1) "s" else ""} ")
                    if (months > 0) append("${if (months == 1) "" else months} month${if (months > 1) "s" else ""} ")
                    if (days > 0) append("${if (days == 1) "" else days} day${if (days > 1) "s" else ""}")
                }.trim()
            }
        } catch (e: DateTimeParseException) {
            "Invalid ISO 8601 duration"
        }
    }

    /**
     * exp is the whole power of 1024 the value reaches and indexes the prefix string starting at
     * K; for example, 1536 gives exp 1, "KB" and "1.5 KB". Long's maximum stays below 1024^7, so
     * exp never passes 6 (E). Values under 1024, including negatives, print as raw bytes.
     */
    fun bytesToHumanReadable(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val exp = (ln(bytes.toDouble()) / ln(1024.0)).toInt()
        val pre = "KMGTPE"[exp - 1] + "B"
        return String.format(Locale.US, "%.1f %s", bytes / 1024.0.pow(exp.toDouble()), pre)
    }

    private fun getApiBayTrackers(): List<String> {
        return listOf(
            "udp://tracker.coppersurfer.tk:6969/announce",
            "udp://9.rarbg.to:2920/announce",
            "udp://tracker.opentrackr.org:1337",
            "udp://tracker.internetwarriors.net:1337/announce",
            "udp://tracker.leechers-paradise.org:6969/announce",
            "udp://tracker.coppersurfer.tk:6969/announce",
            "udp://tracker.pirateparty.gr:6969/announce",
            "udp://tracker.cyberia.is:6969/announce",
            "http://tracker.flashtorrents.org:6969/announce",
            "http://203.0.113.1:7777/announce",
            "http://tracker.yoshi210.com:6969/announce",
            "http://tracker.tfile.me/announce",
            "http://tracker.aletorrenty.pl:2710/announce",
            "http://secure.pow7.com/announce",
            "http://t1.pow7.com/announce",
            "http://open.acgtracker.com:1096/announce",
            "http://atrack.pow7.com/announce",
            "http://tracker.opentrackr.org:1337/announce",
            "http://203.0.113.2:6970/announce",
            "http://p4p.arenabg.com:1337/announce",
            "http://t2.pow7.com/announce",
            "http://open.touki.ru/announce.php",
            "http://tracker.internetwarriors.net:1337/announce",
            "http://tracker.bittor.pw:1337/announce",
            "http://pow7.com:80/announce",
            "http://tracker2.itzmx.com:6961/announce",
            "http://tracker.tiny-vps.com:6969/announce"
        )
    }

    /**
     * Only the name is percent-encoded; the hash and every tracker URL are appended as they are,
     * one "&tr=" per list entry, after "magnet:?xt=urn:btih:<hash>&dn=<encoded name>".
     */
    fun getMagnetLinkForApiBay(searchResult: TorrentSearchResult): String {
        return "magnet:?xt=urn:btih:${searchResult.info_hash}&dn=${Uri.encode(searchResult.name)}${
            getApiBayTrackers().joinToString("") { "&tr=$it" }
        }"
    }


    /**
     * Function to extract the info hash from a magnet link
     */
    fun extractInfoHash(magnetLink: String): String {
        // For "magnet:?xt=urn:btih:ABC&dn=x", the slice is "xt=urn:btih:ABC" and the text after
        // its last colon, "ABC", is returned. With no "xt=" present, the start index is -1,
        // substring throws, and the catch path runs.
        return try {

            val xtIndex = magnetLink.indexOf("xt=")
            // The xt parameter may be the last one in the link
            val endIndex = magnetLink.indexOf("&", xtIndex).let { if (it == -1) magnetLink.length else it }
            val info = magnetLink
                .substring(xtIndex, endIndex)

            // Find the part of the info containing the hash after the last colon
            val colonIndex = info.lastIndexOf(":")
            info
                .substring(colonIndex + 1, info.length) // Extract the actual info hash

        } catch (e: Exception) {

            // Any failure returns 40 characters drawn at random from hex digits in both letter
            // cases, so the result differs on every call for the same input.
            val characterPool = ('a'..'f') + ('0'..'9') + ('A'..'F')

            // Map iteration to pick random characters from the pool
            List(40) { characterPool.random() }.joinToString("")
        }
    }

    /**
     * Function to extract the name of the torrent the magnet link points to.
     *
     * Returns "Unknown" if name not present in magnet link.
     */
    fun extractTorrentNameFromMagnet(magnetLink: String): String {
        var name: String? = null
        var btih: String? = null

        // Split the magnet link by "&" to get all the parameters
        val parts = magnetLink.substringAfter("magnet:?").split("&")

        // Each dn= or xt=urn:btih: parameter overwrites the value before it, so the last
        // occurrence wins; only the name is URL-decoded.
        for (part in parts) {
            when {
                // Extract the name (dn)
                part.startsWith("dn=") -> name = decodeUrl(part.substringAfter("dn="))
                // Extract the info hash (btih)
                part.startsWith("xt=urn:btih:") -> btih = part.substringAfter("xt=urn:btih:")
            }
        }

        // The decoded name is preferred, then the raw hash, then the fixed "Unknown".
        return name ?: btih ?: "Unknown"
    }

    /**
     * Always prints two decimals, with KB as the smallest unit: 500 bytes gives "0.49 KB" and
     * 1572864 gives "1.50 MB".
     */
    fun bytesToReadableString(bytes: Long): String {
        val kiloByte = bytes / 1024.0
        val megaByte = kiloByte / 1024.0
        val gigaByte = megaByte / 1024.0

        return when {

            gigaByte >= 1 -> {

                String.format(Locale.US, "%.2f GB", gigaByte)
            }

            megaByte >= 1 -> {

                String.format(Locale.US, "%.2f MB", megaByte)
            }

            else -> {

                String.format(Locale.US, "%.2f KB", kiloByte)
            }
        }
    }

    /**
     * URLDecoder also turns "+" into a space. For example, "50%off" becomes "50%25off" before
     * decoding and comes back as "50%off".
     */
    private fun decodeUrl(input: String): String {
        // A percent sign that starts no escape is a literal one, as an unencoded name holds it.
        return URLDecoder.decode(input.replace(Regex("%(?![0-9a-fA-F]{2})"), "%25"), "UTF-8")
    }

    /**
     * Any failure to launch, such as no app handling the URI, is caught, logged and shown as a
     * short toast instead of propagating to the caller.
     */
    fun openIntentUri(context: Context, uri: String) {
        try {
            ContextCompat.startActivity(
                context,
                Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Internal Error Occurred!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each step carries its own number, 1 to 4, matching list order; the last step tells the user
     * to keep the app and the popup open while streaming.
     */
    val DESKTOP_STREAMING_TUTORIAL_STEPS_LIST = listOf(
        TutorialStep(
            1,
            "Generate Stream URL & copy",
            "Enter magnet link below to generate stream URL and copy the URL once its generation is complete"
        ),
        TutorialStep(
            2,
            "Open VLC media player on your desktop",
            "Go to Media > Open network stream"
        ),
        TutorialStep(
            3,
            "Paste the URL",
            "Paste the copied URL in the text input bar provided in network stream window"
        ),
        TutorialStep(
            4,
            "Click play",
            "Note: Please keep sand open and do not close this popup for uninterrupted streaming on your desktop"
        )
    )

    /**
     * A plain action string; any sender and receiver of this action must use this exact value.
     */
    const val APP_SHUT_DOWN_INTENT_ACTION = "CLOSE_SAND_APP_INTENT_ACTION"
}
