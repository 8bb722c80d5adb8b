package org.tormetia.wide

import org.tormetia.wide.search.TorrentSearchApiService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    /**
     * Must end with "/", or Retrofit rejects it. The system property sand.search.url points it at
     * another index (tests and the start use a local one).
     */
    private val BASE_URL = System.getProperty("sand.search.url", "https://apibay.org/")

    /**
     * Built once, on first access.
     */
    val apiService: TorrentSearchApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TorrentSearchApiService::class.java)
    }
}
