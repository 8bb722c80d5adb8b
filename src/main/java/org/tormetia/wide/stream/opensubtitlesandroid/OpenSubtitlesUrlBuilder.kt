package org.tormetia.wide.stream.opensubtitlesandroid

import java.net.URLEncoder

/**
 * Builds a search URL of the OpenSubtitles REST API, whose parameters are path segments
 * "name-value" in alphabetical order, for example ".../search/query-big%20buck%20bunny/sublanguageid-eng".
 */
class OpenSubtitlesUrlBuilder {

    companion object {
        /**
         * Ends with "/". The system property sand.subtitles.url points it at another server (tests
         * and the start use a local one).
         */
        private val BASE_URL = System.getProperty("sand.subtitles.url", "https://rest.opensubtitles.org/")
    }

    private var query = ""
    private var subLanguageId = ""

    fun query(query: String) = apply { this.query = query }

    fun subLanguageId(subLanguageId: String) = apply { this.subLanguageId = subLanguageId }

    fun build(): String =
        "${BASE_URL}search/query-${URLEncoder.encode(query.lowercase(), "UTF-8").replace("+", "%20")}" +
                "/sublanguageid-$subLanguageId"
}
