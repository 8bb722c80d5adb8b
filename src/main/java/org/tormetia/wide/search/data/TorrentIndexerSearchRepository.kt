package org.tormetia.wide.search.data

import kotlin.coroutines.cancellation.CancellationException
import org.tormetia.wide.RetrofitInstance

class TorrentIndexerSearchRepository {
    private val apiService = RetrofitInstance.apiService

    suspend fun getResults(query: String): List<TorrentSearchResult> {
        return try {
            apiService.getResults(query)
        } catch (e: CancellationException) {
            // A cancelled search ends here, so it leaves no placeholder behind
            throw e
        } catch (e: Exception) {
            // Handle network or parsing errors with a single placeholder result
            e.printStackTrace()
            // Any other failure returns this single entry with category 209 and size 0, never an
            // empty list.
            return listOf(TorrentSearchResult( "0000", "0000000", "000000000", "", "","", 0L, "", "", "", 209, ""))
        }
    }

}
