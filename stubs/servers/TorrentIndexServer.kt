// A stand-in for the torrent index that the Search tab queries (RetrofitInstance, `GET q.php?q=`):
// a small HTTP server answering from a data file (stubs/data/torrent-index.json) with the entries
// whose name holds every word of the query, as a JSON list with TorrentSearchResult's fields, or,
// when none does, the one entry whose info_hash is all zeros. Start: TorrentIndexServer PORT [FILE],
// then point the app at it with -Dsand.search.url=http://127.0.0.1:PORT/
package stubs.servers

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

object TorrentIndexServer {
    const val DATA = "stubs/data/torrent-index.json"

    /** Starts on 127.0.0.1:[port] (0 picks a free one: see the returned server's address). */
    fun start(port: Int, data: File = File(DATA)): HttpServer {
        val entries = JsonParser.parseString(data.readText()).asJsonArray
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/q.php") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split("&")
                .firstOrNull { it.startsWith("q=") }?.let { URLDecoder.decode(it.substring(2), "UTF-8") }.orEmpty()
            val body = search(entries, query).toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return server
    }

    fun search(entries: JsonArray, query: String): JsonArray {
        val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val found = JsonArray()
        entries.filter { entry -> words.all { it in entry.asJsonObject["name"].asString.lowercase() } }.forEach(found::add)
        if (found.isEmpty) found.add(noResults())
        return found
    }

    private fun noResults() = JsonObject().apply {
        listOf("id" to "0", "name" to "No results returned", "info_hash" to "0".repeat(40), "leechers" to "0",
            "seeders" to "0", "num_files" to "0", "username" to "", "added" to "0", "status" to "member", "imdb" to "")
            .forEach { (key, value) -> addProperty(key, value) }
        addProperty("size", 0L)
        addProperty("category", 0)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args[0].toInt(), File(args.getOrElse(1) { DATA }))
        println("torrent index on http://127.0.0.1:${server.address.port}/q.php?q=")
    }
}
