/*
 * Drives one torrent stream from a magnet link to playback, and manages the subtitles stored for
 * it. startStream hands the link to TorrentServerStreamHandler, whose listener callbacks move
 * _torrentStreamState through magnet fetch, file selection, progress or error, and ready. The UI
 * answers the file list through setDownloadIndex, which forwards to the saved
 * fileSelectionListener. onFileSelected records the index that onReady then uses to load or create
 * the TorrentStreamData record. The ready URI lands in _uri, and setVideoUrl or
 * startBufferMonitoring copies it to videoUrl; subtitle configurations are rebuilt from a
 * per-title folder after each ready and each download.
 */
package org.tormetia.wide.stream

import android.app.Application
import android.net.Uri
import android.util.Log

import androidx.core.net.toUri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem.SubtitleConfiguration
import androidx.media3.common.MimeTypes

import java.io.File
import java.net.URLDecoder
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

import org.tormetia.wide.Constants
import org.tormetia.wide.db.data.TorrentDataRepository
import org.tormetia.wide.db.data.TorrentStreamData
import org.tormetia.wide.stream.opensubtitlesandroid.OpenSubtitlesUrlBuilder
import org.tormetia.wide.stream.opensubtitlesandroid.models.OpenSubtitleItem
import org.tormetia.wide.stream.opensubtitlesandroid.services.OpenSubtitlesService
import org.tormetia.wide.stream.server.TorrentServerStreamHandler
import org.tormetia.wide.stream.server.TorrentServerStreamHandler.StreamFileSelectionListener
import org.tormetia.wide.stream.server.TorrentStreamListener
import org.tormetia.wide.stream.torrents.data.Torrent
import org.libtorrent4j.TorrentHandle

/**
 * Holds state for one stream at a time; resetState returns every stream, player and subtitle field
 * to its initial value, but keeps the repository.
 */
class PlaybackViewModel(
        application: Application
) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "PlaybackViewModel"
    }

    // streampage ui variables

    private var torrentDataRepository: TorrentDataRepository? = null

    /**
     * Set only in onSelectFile and cleared at each new stream and in resetState, so a pick made
     * while nothing is pending goes nowhere.
     */
    var fileSelectionListener: StreamFileSelectionListener? = null
    /**
     * Holds either the quality check started in onFileSelected or the buffer wait from
     * startBufferMonitoring; startBufferMonitoring and resetState cancel whichever is stored.
     */
    private var magnetLinkQualityJob: Job? = null

    /**
     * Set in onReady; updateTorrentStreamDataDB saves positions only while this is non-null.
     */
    var torrentStreamData: TorrentStreamData? = null
    /**
     * -1 until onFileSelected runs; onReady keys the record by (infoHash, this index), so it needs
     * onFileSelected to have come first.
     */
    private var currentStreamFileIndex = -1

    private val _torrentStreamState: MutableStateFlow<TorrentStreamState> =
            MutableStateFlow(TorrentStreamState.Init)
    val torrentStreamState: StateFlow<TorrentStreamState> = _torrentStreamState

    private val _magnetLinkQuality: MutableStateFlow<String?> =
            MutableStateFlow(null)
    /**
     * Stays null until the quality check finishes, and goes back to null on reset.
     */
    val magnetLinkQuality: MutableStateFlow<String?> = _magnetLinkQuality

    private val _videoUrl = MutableStateFlow("")
    val videoUrl: StateFlow<String> = _videoUrl

    //  playback view variables
    private val _torrentHandle = MutableStateFlow<TorrentHandle?>(null)
    /**
     * Filled from the torrent the engine reports when it asks for a file choice; null if that
     * torrent is null.
     */
    val torrentHandle: MutableStateFlow<TorrentHandle?> = _torrentHandle

    private val _uri = MutableStateFlow<String?>(null)
    /**
     * The stream URI from onReady; startBufferMonitoring suspends until this turns non-null.
     */
    val uri: MutableStateFlow<String?> = _uri

    //  subtitles view variables
    // OpenSubtitlesUI state
    private val _subtitleSearchUiState = MutableStateFlow<SubtitleSearchUiState>(SubtitleSearchUiState.Init(emptyList()))
    val subtitleSearchUiState = _subtitleSearchUiState.asStateFlow()

    private val _subtitleDownloadUiState = MutableStateFlow<SubtitleDownloadUiState>(SubtitleDownloadUiState.Init)
    val subtitleDownloadUiState: StateFlow<SubtitleDownloadUiState> = _subtitleDownloadUiState

    private val _subtitleConfigurations = MutableStateFlow<List<SubtitleConfiguration>>(emptyList())
    val subtitleConfigurations = _subtitleConfigurations.asStateFlow()


    /**
     * The repository is built on the IO dispatcher, so until this coroutine runs every ?. call on
     * it does nothing, and getTorrentStreamData returns null.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDataRepository = TorrentDataRepository()
        }
    }

    /**
     * True only when the folder named by the info hash exists in the torrent save dir and lists at
     * least one entry; an unreadable folder, where list() gives null, counts as absent.
     */
    private fun checkIfExistsInStorage(
            infoHash: String
    ): Boolean {
        val torrentDir = File(Constants.getTorrentSaveDir(getApplication()), infoHash)

        if (torrentDir.exists() && torrentDir.list()?.isNotEmpty() == true) {
            return true
        }
        return false
    }

    /**
     * The reset runs inside viewModelScope, so once that scope is cancelled it does nothing;
     * onCleared therefore stops the stream itself.
     */
    fun resetState() {
        viewModelScope.launch {
            // Cancel any active magnet link quality check job
            magnetLinkQualityJob?.cancel()

            // Reset stream-related state
            _torrentStreamState.value = TorrentStreamState.Init
            // Cleared after the quality job is cancelled, so no late result can write over it.
            _magnetLinkQuality.value = null
            _videoUrl.value = ""

            // Reset player-related state
            _torrentHandle.value = null
            _uri.value = null

            // Reset subtitle-related state
            _subtitleSearchUiState.value = SubtitleSearchUiState.Init(emptyList())
            _subtitleDownloadUiState.value = SubtitleDownloadUiState.Init
            _subtitleConfigurations.value = emptyList()

            // Clean up listeners
            fileSelectionListener = null

            // Reset other variables
            torrentStreamData = null
            // -1 again means no file has been picked.
            currentStreamFileIndex = -1

            // Stop any active torrent stream
            TorrentServerStreamHandler.stopAnyActiveStream()
        }
    }

    /**
     * MagnetFetchState is set synchronously, before the IO coroutine starts, so the UI sees it at
     * once.
     */
    fun startStream(
            magnetLink: String,
            keepFilesAfterStream: Int,
            availableFiles: (List<String>, StreamFileSelectionListener) -> Unit
    ) {
        // Drops the previous stream's listener so a stale pick is never forwarded.
        fileSelectionListener = null

        _torrentStreamState.value = TorrentStreamState.MagnetFetchState

        viewModelScope.launch(Dispatchers.IO) {
            // The info hash names the torrent's storage folder and keys its database records.
            val infoHash = Constants.extractInfoHash(magnetLink)

            // 1 keeps the files after the stream; -1 keeps them only when they were in storage
            // before it, so a stream removes no files that it did not bring.
            var removeFilesAfterStop = keepFilesAfterStream != 1
            // Worked cases: 1 keeps files; -1 removes them only when the folder was absent or
            // empty beforehand; 0, or any other value, always removes them.
            if (keepFilesAfterStream == -1) {
                removeFilesAfterStop = !checkIfExistsInStorage(infoHash)
            }

            // The listener is attached before startStream is called, so callbacks have somewhere
            // to go from the start.
            TorrentServerStreamHandler.getInstance(
                    getApplication(),
                    infoHash,
                    removeFilesAfterStop,
            ).apply {
                setListener(object : TorrentStreamListener {
                    override fun onSelectFile(
                            torrent: Torrent?,
                            torrentTitle: String?,
                            fileNames: Array<String?>?,
                            selectionListener: StreamFileSelectionListener?
                    ) {

                        _torrentHandle.value = torrent?.getTorrentHandle()

                        // Null names become the text "null" rather than being dropped, so list
                        // positions still match the indices passed back through setDownloadIndex;
                        // a null array becomes an empty list.
                        fileNames?.map {
                            it ?: "null"
                        }.also {
                            selectionListener?.let { listener ->
                                fileSelectionListener = listener
                                availableFiles.invoke(it ?: emptyList(), listener)
                                // Set only when a selection listener came with the names; without
                                // one no list is shown and the state does not change.
                                _torrentStreamState.value = TorrentStreamState.FileSelectionState
                            }
                        }
                    }

                    override fun onProgress(
                            progress: Int, downloadSpeed: Int
                    ) {
                        Log.d(TAG, "onProgress: $progress, downloadSpeed: $downloadSpeed")
                        // Every progress callback replaces the state, so the UI always shows the
                        // latest percentage and speed.
                        _torrentStreamState.value = TorrentStreamState.TorrentStreamProgress(
                                progress,
                                downloadSpeed
                        )
                    }

                    override fun onError(e: Exception?) {
                        Log.d(TAG, "onError: ")
                        e?.printStackTrace()
                        // An exception without a message, or a null exception, gets the fixed text
                        // below.
                        e?.message?.let {
                            _torrentStreamState.value =
                                    TorrentStreamState.TorrentStreamError(it)
                        } ?: run {
                            _torrentStreamState.value =
                                    TorrentStreamState.TorrentStreamError("Stream Error Occurred!")
                        }
                    }

                    override fun onReady(uri: Uri) {
                        viewModelScope.launch {
                            Log.d(TAG, "onReady: $uri")
                            // The title is the URI's last path segment with the query stripped,
                            // URL-decoded: ".../My%20Film.mkv?x=1" gives "My Film.mkv". It also
                            // names the subtitle folder.
                            val torrentFileTitle = getFileNameFromStreamUrl(uri)
                            // An existing record keeps its saved positions; if there is none, a
                            // new one with zero durations is built, stored in the field and saved.
                            torrentStreamData =
                                    getTorrentStreamData(infoHash, currentStreamFileIndex)
                                            ?: TorrentStreamData().apply {
                                        // initialize torrent data
                                        setCompositeKey(
                                                infoHash,
                                                currentStreamFileIndex
                                        )
                                        this.magnetLink = magnetLink
                                        streamFileTitle = torrentFileTitle
                                        currentPlaybackDuration = 0
                                        totalPlaybackDuration = 0
                                        lastPlayed = Date().time
                                    }.let {
                                        torrentStreamData = it
                                        torrentDataRepository?.addOrUpdateTorrentStreamData(it)
                                    }

                            // Ready is posted before _uri, so a startBufferMonitoring waiter only
                            // wakes once the state already says Ready.
                            _torrentStreamState.value =
                                    TorrentStreamState.TorrentStreamReady(uri.toString())

                            // Loads subtitles already downloaded for this title into the player
                            // configurations.
                            getSubtitleConfigurations(torrentFileTitle)
                            _uri.value = uri.toString()
                        }
                    }

                    override fun onFileSelected(
                            torrent: Torrent, index: Int
                    ) {
                        _torrentStreamState.value = TorrentStreamState.FileSelectionStateDone
                        // The torrent's info goes to the database, so the Stream tab's history
                        // lists it with its files.
                        torrentDataRepository?.addOrUpdateTorrentInfoDataBlocking(
                                infoHash, torrent.getTorrentHandle().torrentFile().bencode(), magnetLink
                        )

                        // The quality check runs in the background, so it does not hold up the
                        // rest of this callback.
                        magnetLinkQualityJob = viewModelScope.launch {
                            _magnetLinkQuality.value = checkMagnetLinkQuality(torrent)
                        }

                        // Must be set here, before onReady, which reads it for the record key.
                        currentStreamFileIndex = index
                    }
                })

                startStream(
                        magnetLink, null
                )
                Log.d(TAG, "startStream: ")
            }
        }
    }


    /** Stops the stream and clears its state, for every exit of StreamInitView except playback. */
    fun endTorrentStream() {
        resetState()
    }

    /** The file the user picked in the file dialog goes to the engine. */
    fun setDownloadIndex(index: Int) {
        // Only the index comes from the UI; the other two arguments are fixed.
        fileSelectionListener?.onFileSelected(index, 0L, 0)
    }

    /**
     * After a quality warning is accepted, playback waits on the buffer: the video URL is set as
     * soon as the stream is ready (at once when it already is).
     */
    fun startBufferMonitoring() {
        magnetLinkQualityJob?.cancel()
        magnetLinkQualityJob = viewModelScope.launch {
            // first returns at once if the URI is already set; otherwise it suspends until onReady
            // sets it.
            _uri.first { it != null }
            setVideoUrl()
        }
    }

    fun updateTorrentStreamDataDB(
            currentPlaybackDuration: Long, totalPlaybackDuration: Long
    ) {
        // Short positions are not saved: a current position of 9000 skips the write even when the
        // total is large. Both values must be above 10000.
        if (currentPlaybackDuration > 10000 && totalPlaybackDuration > 10000) {
            viewModelScope.launch(Dispatchers.IO) {
                // The field is read when the IO coroutine runs, not when the call is made.
                torrentStreamData?.let { torrentStreamData ->
                    torrentDataRepository?.addOrUpdateTorrentStreamData(
                            torrentStreamData.infoHash,
                            torrentStreamData.magnetLink,
                            torrentStreamData.streamFileIndex,
                            torrentStreamData.streamFileTitle,
                            currentPlaybackDuration,
                            totalPlaybackDuration,
                            Date().time
                    )
                }
            }
        }
    }

    /**
     * Null when there is no matching record, or when the repository has not been created yet.
     */
    fun getTorrentStreamData(
            infoHash: String, fileIndex: Int
    ): TorrentStreamData? {
        return torrentDataRepository?.getTorrentStreamData(infoHash, fileIndex)
    }

    /**
     * Waits 15000 ms so the swarm can connect. Both comparisons are strict: 20 seeds and 60 peers
     * gives EXCELLENT, 20 and 30 gives AVERAGE, and 3 and 100 gives POOR. A null torrent or status
     * also gives POOR.
     */
    suspend fun checkMagnetLinkQuality(
            torrent: Torrent?
    ): String {
        delay(15000)
        // status() is called once per count, so the seed and peer figures come from separate
        // snapshots.
        val seedsCount = torrent?.getTorrentHandle()?.status()?.listSeeds()
        val peersCount = torrent?.getTorrentHandle()?.status()?.listPeers()

        var qualityText = "POOR"

        seedsCount?.let { seeds ->
            peersCount?.let { peers ->
                if (seeds > 15 && peers > 50) {
                    qualityText = "EXCELLENT"
                } else if (seeds > 5 && peers > 20) {
                    qualityText = "AVERAGE"
                }
            }
        }

        return qualityText
    }
    
    fun setVideoUrl() {
        // Called before _uri is set, this stores the text "null"; startBufferMonitoring avoids
        // that by waiting for a non-null URI.
        _videoUrl.value = _uri.value.toString()
    }

    /**
     * Only results whose file name ends in .srt are kept. A failed request shows NoResults, the
     * same as an empty result.
     */
    fun searchSubtitles(searchQuery: String, subLang: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _subtitleSearchUiState.value = SubtitleSearchUiState.Loading

                delay(100)
                val openSubtitlesService = OpenSubtitlesService()

                val openSubtitlesUrl =
                        OpenSubtitlesUrlBuilder().query(searchQuery).subLanguageId(subLang)
                                .build()

                Log.d(TAG, "searchSubtitles: $openSubtitlesUrl")
                val subtitles = openSubtitlesService.search(
                        "TemporaryUserAgent", openSubtitlesUrl
                ).toList().filter {
                    it.subFileName.endsWith(".srt")
                }

                if (subtitles.isEmpty()) {
                    _subtitleSearchUiState.value = SubtitleSearchUiState.NoResults
                } else {
                    _subtitleSearchUiState.value = SubtitleSearchUiState.Success(subtitles)
                }

            } catch (e: Exception) {
                Log.d(TAG, "searchSubtitles: $e")
                _subtitleSearchUiState.value = SubtitleSearchUiState.NoResults
            }
        }
    }

    /**
     * Any failure, including a failed require, is caught and only logged; Complete is still
     * posted.
     */
    fun downloadSubtitle(
            streamTitle: String,
            openSubtitleItem: OpenSubtitleItem
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            _subtitleDownloadUiState.value = SubtitleDownloadUiState.Loading
            try {
                delay(100)
                val openSubtitlesService = OpenSubtitlesService()

                getApplication<Application>().applicationContext.let { ctx ->
                    val subtitleDownloadDir = Constants.getSubtitleSaveDir(ctx)
                    val streamParentDir = File(subtitleDownloadDir, streamTitle)
                    // Canonical paths resolve "..", so a title such as "../other" fails this check
                    // instead of writing outside the subtitle folder.
                    require(isInsideDir(subtitleDownloadDir, streamParentDir)) {
                        "Invalid subtitle directory: $streamTitle"
                    }

                    // Lists the folder's current files for the log only; nothing is deleted.
                    streamParentDir.listFiles()?.forEach {
                        Log.d(TAG, "downloadSubtitle: ${it.name}")
                    }

                    if (!streamParentDir.exists()) {
                        streamParentDir.mkdirs()
                    }

                    // The file name joins the language and the original name: "eng" and "Film.srt"
                    // give "[eng] Film.srt".
                    val subtitleFileTitle =
                            "[${openSubtitleItem.subLanguageID}] ${openSubtitleItem.subFileName}"


                    val subtitleDownloadFile = File(streamParentDir, subtitleFileTitle)
                    // Rejects subtitle names whose separators or ".." would put the file outside
                    // the stream folder.
                    require(isInsideDir(streamParentDir, subtitleDownloadFile)) {
                        "Invalid subtitle file name: $subtitleFileTitle"
                    }
                    Log.d(TAG, "downloadSubtitle: ${subtitleDownloadFile.toUri()}")

                    openSubtitlesService.downloadSubtitle(
                            getApplication<Application>().applicationContext,
                            openSubtitleItem, subtitleDownloadFile.toUri()
                    )
                }

            } catch (e: Exception) {
                Log.d(TAG, "downloadSubtitle: $e")
            }

            // The rescan uses the title taken from videoUrl, so the new file shows up only when
            // the streamTitle passed in matches that name.
            _subtitleDownloadUiState.value = SubtitleDownloadUiState.Complete
            getSubtitleConfigurations(getFileNameFromStreamUrl())
        }
    }

    /**
     * Reads videoUrl, so it gives the playing file's name only after setVideoUrl has run with a
     * real URI.
     */
    fun getFileNameFromStreamUrl(): String {
        return URLDecoder.decode(
                videoUrl.value.substringAfterLast('/').substringBefore('?')
                , "UTF-8"
        )
    }

    fun getFileNameFromStreamUrl(uri: Uri): String {
        return URLDecoder.decode(
                uri.toString().substringAfterLast('/').substringBefore('?')
                , "UTF-8"
        )
    }

    /**
     * Appending the separator means "/subs/Film2" does not count as inside "/subs/Film", and the
     * base directory itself is never inside.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath
        val filePath = file.canonicalPath
        return filePath.startsWith(basePath + File.separator)
    }

    /**
     * The files are listed off the main thread, and the result is posted back on the scope's
     * dispatcher; a missing folder posts an empty list.
     */
    private fun getSubtitleConfigurations(streamTitle: String) {
        val subtitleConfigurations = mutableListOf<SubtitleConfiguration>()
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                getApplication<Application>().applicationContext.let { ctx ->
                    val subtitleDownloadDir = File(Constants.getSubtitleSaveDir(ctx), streamTitle)

                    if (subtitleDownloadDir.exists()) {
                        // Each entry in the stream's folder under the subtitle save directory
                        // becomes one configuration, labelled by its own name.
                        subtitleDownloadDir.listFiles()!!.forEach { subtitleFile ->
                            val subtitleUri = Uri.fromFile(subtitleFile)
                            // Every file is declared SubRip, whatever its extension, and each one
                            // carries the default selection flag.
                            val subtitleConfiguration = SubtitleConfiguration.Builder(subtitleUri)
                                    .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                                    .setLabel(subtitleFile.name)
                                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                                    .build()

                            subtitleConfigurations.add(subtitleConfiguration)
                        }
                    }
                }
            }
            Log.d(TAG, "getSubtitleConfigurations: posting value")
            // Replaces the whole list, so the player sees exactly the folder's current contents.
            _subtitleConfigurations.value = subtitleConfigurations
        }
    }

    override fun onCleared() {
        // The stream is stopped directly, not through resetState, whose coroutine would not run in
        // a scope that is being cleared.
        TorrentServerStreamHandler.stopAnyActiveStream()
        super.onCleared()
    }
}
