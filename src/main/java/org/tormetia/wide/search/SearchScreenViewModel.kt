package org.tormetia.wide.search

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.tormetia.wide.search.data.TorrentIndexerSearchRepository
import org.tormetia.wide.search.data.TorrentSearchResult

class SearchScreenViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = SearchScreenViewModel::class.simpleName
    private val torrentIndexerSearchRepository = TorrentIndexerSearchRepository()

    private val _searchResultsList: MutableStateFlow<List<TorrentSearchResult>> = MutableStateFlow(emptyList())
    val searchResultsList = _searchResultsList

    private var searchJob: Job? = null

    fun searchForQuery(query: String) {
        // Runs off the main thread on the IO dispatcher. Each search replaces the whole list, and
        // a failed fetch yields the repository's one placeholder entry, not an exception. A search
        // still in flight is cancelled, so its results cannot arrive after the newer ones.
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            _searchResultsList.value = torrentIndexerSearchRepository.getResults(query)
            Log.d(TAG, "searchForQuery: results")
        }
    }

    /**
     * A search still in flight is not cancelled, so its results can arrive and overwrite this
     * empty list.
     */
    fun clearSearchResults() {
        _searchResultsList.value = emptyList()
    }
}
