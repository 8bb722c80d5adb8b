/*
 * Fetches search results through Retrofit by sending the query as q to q.php.
 */
package org.tormetia.wide.search

import org.tormetia.wide.search.data.TorrentSearchResult
import retrofit2.http.GET
import retrofit2.http.Query

interface TorrentSearchApiService {
    @GET("q.php")
    suspend fun getResults(@Query("q") query: String): List<TorrentSearchResult>
}
