package org.tormetia.wide

import org.tormetia.wide.search.TorrentSearchApiService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    /**
     * Must end with "/", or Retrofit rejects it.
     */
    private const val BASE_URL = "https://apibay.org/"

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
