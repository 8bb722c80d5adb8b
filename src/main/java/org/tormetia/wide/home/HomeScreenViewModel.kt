/*
 * Backs the home screen with two live lists from the torrent database and runs a one-time move of
 * legacy stream playback records into that database. Construction starts one IO coroutine that
 * builds both repositories and the preferences handle before any other step. It then reads the
 * preference, checks for a migration, starts the two list observers and wipes the torrent save
 * directory. The migration walks each legacy record, finds torrent metadata in the database or by
 * fetching the magnet, matches the record's title to a file in that torrent and stores a stream
 * entry, publishing begin, progress and end states on one flow. The UI moves that flow on through
 * the cancel and done calls, and the clear methods run their deletes on IO coroutines.
 */
package org.tormetia.wide.home

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.tormetia.wide.App
import org.tormetia.wide.Constants
import org.tormetia.wide.db.data.TorrentDataRepository
import org.tormetia.wide.db.data.TorrentInfoData
import org.tormetia.wide.db.data.TorrentStreamData
import org.tormetia.wide.stream.data.StreamPlaybackInfoRepository
import org.libtorrent4j.FileStorage
import org.libtorrent4j.TorrentInfo

/**
 * Extends AndroidViewModel so getApplication() can supply the Context for preferences, the save
 * directory, the legacy repository and the App's torrentSession.
 */
class HomeScreenViewModel(application: Application) : AndroidViewModel(application) {

    val TAG = "HomeScreenViewModel"

    /**
     * Replaced whole by each Realm change collected in getTorrentStreamDataList, and empty until
     * the first emission.
     */
    private val _torrentStreamDataList = MutableStateFlow<List<TorrentStreamData>>(listOf())
    val torrentStreamDataList: StateFlow<List<TorrentStreamData>> = _torrentStreamDataList


    /**
     * Fed the same way by getTorrentInfoDataList.
     */
    private val _torrentInfoDataList = MutableStateFlow<List<TorrentInfoData>>(listOf())
    val torrentInfoDataList: StateFlow<List<TorrentInfoData>> = _torrentInfoDataList

    /**
     * Null until the init coroutine assigns them; every use goes through ?. so a call made before
     * then does nothing.
     */
    private var streamPlaybackInfoRepository: StreamPlaybackInfoRepository? = null
    private var torrentDataRepository: TorrentDataRepository? = null

    private var sharedPreferences: SharedPreferences? = null

    /**
     * Starts as MigrationNotInitialized; only the availability check moves it to
     * MigrationAvailable, while the other methods set cancelled, begin, progress, end or done.
     */
    private val _streamPlaybackToRealmMigrationState =
        MutableStateFlow<StreamPlaybackToRealmMigrationState>(StreamPlaybackToRealmMigrationState.MigrationNotInitialized)
    val streamPlaybackToRealmMigrationState: MutableStateFlow<StreamPlaybackToRealmMigrationState> =
        _streamPlaybackToRealmMigrationState


    /**
     * Holds false until loadMigrationDontShowAgain reads the stored flag;
     * setMigrationDontShowAgain writes the preference but does not update this flow.
     */
    private val _isMigrationNotShowAgainSelected = MutableStateFlow(false)
    val isMigrationNotShowAgainSelected: StateFlow<Boolean> = _isMigrationNotShowAgainSelected

    init {
        // Batch all initializations into a single background operation
        viewModelScope.launch(Dispatchers.IO) {
            // Initialize repositories first (required by many other methods)
            streamPlaybackInfoRepository = StreamPlaybackInfoRepository()
            torrentDataRepository = TorrentDataRepository()

            // Initialize shared preferences
            sharedPreferences =
                application.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

            // Now run all other initialization methods in background
            loadMigrationDontShowAgain()
            // The check, the two observers and the wipe each launch their own coroutine, so they
            // run concurrently and this block does not wait for them; they come after the
            // assignments above because they read the repositories.
            checkIfMigrationFromStreamPlaybackToRealmAvailable()
            getTorrentStreamDataList()
            getTorrentInfoDataList()
            // Runs on every ViewModel creation and deletes whatever torrent files the last session
            // left in the save directory.
            clearPreviousSessionTorrentData()
        }
    }


    /**
     * If preferences are still null the flag becomes true, which differs from the stored default
     * of false.
     */
    private fun loadMigrationDontShowAgain() {
        // The sharedPreferences are initialized in init
        _isMigrationNotShowAgainSelected.value =
            sharedPreferences?.getBoolean("dont_show_again_migration", false) ?: true
    }

    /**
     * apply() persists asynchronously, and isMigrationNotShowAgainSelected keeps its old value
     * until the next load at construction.
     */
    fun setMigrationDontShowAgain(selected: Boolean) {
        // The sharedPreferences are initialized in init

        viewModelScope.launch(Dispatchers.IO) {
            sharedPreferences?.edit()
                ?.putBoolean("dont_show_again_migration", selected)?.apply()
        }
    }


    private fun clearPreviousSessionTorrentData() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // deleteRecursively returns false if any file or folder could not be removed; that
                // result is only logged, not raised.
                val deleted = Constants.getTorrentSaveDir(getApplication()).deleteRecursively()
                Log.d(TAG, "clearPreviousSessionTorrentData: $deleted")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Raises the state to MigrationAvailable only when legacy records exist; with none, or a null
     * repository, it stays MigrationNotInitialized.
     */
    private fun checkIfMigrationFromStreamPlaybackToRealmAvailable() {
        viewModelScope.launch(Dispatchers.IO) {
            val streamPlaybackInfo =
                streamPlaybackInfoRepository?.getStreamPlaybackInfo(getApplication())
            if (!streamPlaybackInfo.isNullOrEmpty()) {
                _streamPlaybackToRealmMigrationState.value =
                    StreamPlaybackToRealmMigrationState.MigrationAvailable
            }
        }
    }

    /**
     * Sets state only; the legacy records stay, so the next start offers the migration again.
     */
    fun cancelMigrationFromStreamPlaybackToRealm() {
        _streamPlaybackToRealmMigrationState.value =
            StreamPlaybackToRealmMigrationState.MigrationCancelled
    }

    /**
     * Clears the legacy records on the calling thread before deleting torrent files in the
     * background, so the next start's check finds nothing to migrate.
     */
    fun setMigrationDone() {
        // clean the StreamPlayback Info and previous session torrent files
        streamPlaybackInfoRepository?.clearStreamPlaybackInfo(getApplication())
        clearPreviousSessionTorrentData()

        _streamPlaybackToRealmMigrationState.value =
            StreamPlaybackToRealmMigrationState.MigrationDone
    }

    /**
     * Ends a failed migration for this session only: the legacy file stays, so the next start
     * offers the migration again.
     */
    fun markStreamPlaybackToRealmMigrationComplete() {
        _streamPlaybackToRealmMigrationState.value =
            StreamPlaybackToRealmMigrationState.MigrationDone
    }


    /**
     * Re-reads the legacy records instead of relying on the earlier check; with none it returns
     * without emitting MigrationBegin.
     */
    fun migrateFromStreamPlaybackToRealm() {
        viewModelScope.launch(Dispatchers.IO) {
            val streamPlaybackInfoList =
                streamPlaybackInfoRepository?.getStreamPlaybackInfo(getApplication())
            if (streamPlaybackInfoList.isNullOrEmpty()) return@launch

            val streamPlaybackInfoListCount = streamPlaybackInfoList.size
            var progressIndex = 0f
            var hasErrorOccurred = false

            _streamPlaybackToRealmMigrationState.value = StreamPlaybackToRealmMigrationState.MigrationBegin
            for (streamPlaybackInfo in streamPlaybackInfoList) {
                // Each record waits 500 ms before it is processed, so N records take at least N
                // half-seconds plus the final wait.
                delay(500)
                try {

                    // Records missing a title or magnet link are skipped without counting as an
                    // error but still advance progress.
                    if (streamPlaybackInfo.title.isNotEmpty() && streamPlaybackInfo.magnetLink.isNotEmpty()) {

                        val infoHash = Constants.extractInfoHash(streamPlaybackInfo.magnetLink)
                        var torrentInfoData =
                            torrentDataRepository?.getTorrentInfoData(infoHash)

                        // The magnet is fetched only when the database has no metadata for this
                        // info hash; the fetched blob is saved only if it decodes as a
                        // TorrentInfo, then read back so both paths use the same database record.
                        if (torrentInfoData == null) {
                            // Fetch data from magnet link
                            val bEncodedData = getApplication<App>().torrentSession.fetchMagnet(
                                streamPlaybackInfo.magnetLink,
                                36,
                                Constants.getTorrentSaveDir(getApplication())
                            )

                            if (bEncodedData != null) {
                                val torrentInfoObject = TorrentInfo.bdecode(bEncodedData)
                                if (torrentInfoObject != null) {
                                    Log.d(
                                        TAG,
                                        "migrateFromStreamPlaybackToRealm: Successfully fetched info for $infoHash"
                                    )
                                    // Save info for future use
                                    torrentDataRepository?.addOrUpdateTorrentInfoDataBlocking(
                                        magnetId = infoHash,
                                        bEncodedInfo = bEncodedData,
                                        magnetLink = streamPlaybackInfo.magnetLink
                                    )
                                    torrentInfoData =
                                        torrentDataRepository?.getTorrentInfoData(infoHash)
                                }
                            }
                        }

                        // Only missing metadata marks the run as failed; an undecodable record or
                        // an unmatched title is logged or skipped without an error.
                        if (torrentInfoData != null) {
                            // determine streamFile index for title
                            val torrentInfoObject = torrentInfoData.toTorrentInfoObject()
                            if (torrentInfoObject != null) {
                                var streamFileIndex = determineStreamFileIndexFromTitle(
                                    torrentInfoObject.files(),
                                    streamPlaybackInfo.title
                                )
                                Log.d(
                                    TAG,
                                    "migrateFromStreamPlaybackToRealm: determined streamFileIndex: $streamFileIndex"
                                )
                                // -1 means no file in the torrent has exactly this title, and no
                                // stream entry is written.
                                if (streamFileIndex > -1) {
                                    // Negative playback position or duration values are stored as
                                    // 0.
                                    torrentDataRepository?.addOrUpdateTorrentStreamData(
                                        magnetId = Constants.extractInfoHash(streamPlaybackInfo.magnetLink),
                                        magnetLink = streamPlaybackInfo.magnetLink,
                                        streamFileIndex = streamFileIndex,
                                        title = streamPlaybackInfo.title,
                                        currentPlaybackPosition = if (streamPlaybackInfo.currentPlaybackPosition < 0) 0L else streamPlaybackInfo.currentPlaybackPosition,
                                        totalPlaybackDuration = if (streamPlaybackInfo.totalPlaybackDuration < 0) 0L else streamPlaybackInfo.totalPlaybackDuration,
                                        lastPlayedDate = streamPlaybackInfo.lastPlayedDate.time
                                    )
                                }
                            } else
                                Log.d(
                                    TAG,
                                    "migrateFromStreamPlaybackToRealm: TorrentInfoObject: null"
                                )
                        } else {
                            hasErrorOccurred = true
                            Log.d(TAG, "migrateFromStreamPlaybackToRealm: TorrentInfoData: null")
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    // An exception ends only this record; the loop moves on and the final state
                    // reports failure.
                    hasErrorOccurred = true
                }
                // Each record adds 100/N percent; with 4 records the emitted values are 25, 50, 75
                // and 100, each float sum truncated by toInt.
                progressIndex += 1f / streamPlaybackInfoListCount * 100
                _streamPlaybackToRealmMigrationState.value =
                    StreamPlaybackToRealmMigrationState.MigrationProgress(progressIndex.toInt())
            }
            delay(500)
            // MigrationEnd carries true only when no record set hasErrorOccurred.
            _streamPlaybackToRealmMigrationState.value =
                StreamPlaybackToRealmMigrationState.MigrationEnd(!hasErrorOccurred)

        }
    }


    /**
     * Compares the title with each file's name by exact equality and returns the first matching
     * index; files a.srt and movie.mkv with title movie.mkv give 1.
     */
    private fun determineStreamFileIndexFromTitle(
        fileStorage: FileStorage?,
        title: String
    ): Int {
        fileStorage?.let { files ->
            val totalFilesCount = files.numFiles()
            val totalFilesPaths = (0 until totalFilesCount).map { index ->
                files.fileName(index)
            }

            return totalFilesPaths.indexOf(title)

        }
        // Reached only when fileStorage is null.
        return -1
    }


    /**
     * collectLatest keeps this coroutine running for the ViewModel's lifetime and replaces the
     * list on each Realm change; with a null repository nothing is collected.
     */
    private fun getTorrentStreamDataList() {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDataRepository?.getAllTorrentStreamData()
                ?.asFlow()?.collectLatest { change: ResultsChange<TorrentStreamData> ->
                    _torrentStreamDataList.value = change.list
                }
        }
    }

    /**
     * Same pattern as getTorrentStreamDataList, applied to the info records.
     */
    private fun getTorrentInfoDataList() {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDataRepository?.getAllTorrentInfoData()
                ?.asFlow()?.collectLatest { change: ResultsChange<TorrentInfoData> ->
                    Log.d(TAG, "getTorrentInfoDataList: ")
                    _torrentInfoDataList.value = change.list
                }
        }
    }

    /**
     * The delete runs in the background; the observers publish the updated list when Realm reports
     * the change.
     */
    fun clearTorrentStreamData(compositeKey: String) {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDataRepository?.clearTorrentStreamData(compositeKey)
        }
    }

    /**
     * Removes every stream entry; the stream list observer then publishes the emptied list.
     */
    fun clearTorrentStreamDataList() {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDataRepository?.clearAllTorrentStreamData()
        }
    }

    /**
     * Deletes the metadata for one info hash; stream entries are not touched here.
     */
    fun clearTorrentInfoData(infoHash: String) {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDataRepository?.clearTorrentInfoData(infoHash)
        }
    }

    /**
     * Removes every metadata record; a later migration would have to fetch magnets again.
     */
    fun clearTorrentStreamInfoList() {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDataRepository?.clearAllTorrentInfoData()
        }
    }
}
