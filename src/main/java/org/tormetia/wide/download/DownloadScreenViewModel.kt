/*
 * Backs a torrent download screen. It turns a magnet link into torrent metadata, stores the chosen
 * download through the repository, and passes play/pause, priority and delete actions to a
 * TorrentDownloadService. The service's handle list and download state are copied into this view
 * model's own flows once setTorrentService has been called. Until then, and whenever the service
 * is null, every service action does nothing. The repository is built on an IO coroutine from
 * init, so it is null for a short time after construction.
 */
package org.tormetia.wide.download

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.tormetia.wide.App
import org.tormetia.wide.Constants
import org.tormetia.wide.db.data.TorrentDataRepository
import org.libtorrent4j.Priority
import org.libtorrent4j.TorrentInfo

class DownloadScreenViewModel(application: Application): AndroidViewModel(application) {

    internal val TAG = "DownloadScreenViewModel"

    private var torrentDownloadService: TorrentDownloadService? = null

    private var torrentDataRepository: TorrentDataRepository? = null

    /**
     * These are the writable backing flows. The handle list and download state are internal, so
     * other code in the module can write them too. The getters return the same instances typed as
     * read-only StateFlow.
     */
    internal val _torrentDownloadHandleList = MutableStateFlow<List<TorrentDownloadHandle>>(listOf())
    private val _magnetFetchUiState = MutableStateFlow<MagnetFetchUiState>(MagnetFetchUiState.Init)
    internal val _torrentDownloadState = MutableStateFlow<TorrentDownloadState>(TorrentDownloadState.Init)

    private val torrentHandleList: StateFlow<List<TorrentDownloadHandle>> = _torrentDownloadHandleList
    private val magnetFetchUiState: StateFlow<MagnetFetchUiState> = _magnetFetchUiState
    private val torrentDownloadState: StateFlow<TorrentDownloadState> = _torrentDownloadState

    fun getTorrentHandleList(): StateFlow<List<TorrentDownloadHandle>> {
        return torrentHandleList
    }

    fun getTorrentDownloadState(): StateFlow<TorrentDownloadState> {
        return torrentDownloadState
    }
    
    fun getMagnetFetchUiState(): StateFlow<MagnetFetchUiState> {
        return magnetFetchUiState
    }

    init {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDataRepository = TorrentDataRepository()
        }
    }

    fun setTorrentService(torrentDownloadService: TorrentDownloadService?) {
        Log.d(TAG, "setTorrentService: ")
        this.torrentDownloadService = torrentDownloadService

        // Both collectors run in viewModelScope until the view model is cleared. A later call adds
        // new collectors beside any earlier ones rather than replacing them.
        viewModelScope.launch(Dispatchers.IO) {
            torrentDownloadService?.torrentDownloadHandleList?.collect {
                _torrentDownloadHandleList.value = it
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            torrentDownloadService?.torrentDownloadState?.collect {
                _torrentDownloadState.value = it
                Log.d(TAG, "setTorrentService: torrentDownloadState: ${_torrentDownloadState.value}")
            }
        }
    }

    /**
     * The state moves to Fetching, then to Complete with the decoded info, raw bytes and link. It
     * moves to Failed instead if no bytes arrive, if bdecode returns null, or if any exception is
     * thrown.
     */
    fun getTorrentInfoForDownload(magnetLink: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _magnetFetchUiState.value = MagnetFetchUiState.Fetching
                fetchTorrentInfo(magnetLink)?.let { bytes ->

                    val torrentInfo = TorrentInfo.bdecode(bytes)
                    torrentInfo?.let {
                        _magnetFetchUiState.value = MagnetFetchUiState.Complete(torrentInfo, bytes, magnetLink)
                    }?: run {
                        _magnetFetchUiState.value = MagnetFetchUiState.Failed
                    }
                }?: run {
                    _magnetFetchUiState.value = MagnetFetchUiState.Failed
                }
            }catch (e: Exception) {
                _magnetFetchUiState.value = MagnetFetchUiState.Failed
                e.printStackTrace()
            }
        }
    }

    /**
     * The torrent is saved under its info hash string with the per-file priorities. The service is
     * asked to download only when the repository call returns a value, which does not happen while
     * the repository is still null. The fetch state goes back to Init in every case.
     */
    fun addTorrentDownload(priority: Array<Priority>, completeState: MagnetFetchUiState.Complete) {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDataRepository?.addOrUpdateTorrentDownloadData(
                completeState.torrentInfo.infoHash().toString(),
                completeState.torrentInfo.name(),
                completeState.magnetLink,
                completeState.torrentInfoBytes,
                completeState.torrentInfo.totalSize(),
                priority
            )?.let {
                torrentDownloadService?.downloadTorrent(it)
            }
            _magnetFetchUiState.value = MagnetFetchUiState.Init
        }
    }

    /**
     * This blocks on the session's magnet fetch, passing 60 as the timeout argument and the app's
     * torrent save directory. It returns the metadata bytes, or null when the fetch yields none.
     */
    private fun fetchTorrentInfo(magnetLink: String): ByteArray? {
        getApplication<App>().torrentSession
            .fetchMagnet(
                magnetLink, 60, Constants.getTorrentSaveDir(getApplication<Application>())
            )?.let {
                return it
        }?: return null
    }

    fun delete(torrentDownloadHandle: TorrentDownloadHandle) {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDownloadService?.deleteTorrent(torrentDownloadHandle)
        }
    }

    fun deleteAllDownloads() {
        viewModelScope.launch(Dispatchers.IO) {
            // The loop iterates over the list value read once at the start, so handles that arrive
            // during deletion are not removed.
            _torrentDownloadHandleList.value.forEach { torrentDownloadHandle ->
                torrentDownloadService?.deleteTorrent(torrentDownloadHandle)
            }
        }
    }

    fun cancelTorrentFetch() {
        // This only resets the UI state. A fetch that is already running keeps going and will
        // later overwrite this with Complete or Failed.
        _magnetFetchUiState.value = MagnetFetchUiState.Init
    }

    fun handlePlayPauseForTorrentHandle(torrentDownloadHandle: TorrentDownloadHandle) {
        viewModelScope.launch(Dispatchers.IO) {
            torrentDownloadService?.handlePlayPauseForTorrentDownloadHandle(torrentDownloadHandle)
        }
    }

    fun handleNewPriority(torrentDownloadHandle: TorrentDownloadHandle, newPriority: Array<Priority>) {
        viewModelScope.launch(Dispatchers.IO) {
            // The priority array is passed unchanged to the service, which applies it to this
            // handle's files.
            torrentDownloadService?.updateFilePriorities(torrentDownloadHandle, newPriority)
        }
    }
}
