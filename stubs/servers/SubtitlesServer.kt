// A stand-in for the OpenSubtitles REST API that the app's opensubtitlesandroid client calls: a small
// HTTP server over its own subtitle files, stubs/data/subtitles/<language id>/<file name>.
// GET search/query-<query>/sublanguageid-<ids> answers a JSON list (SubFileName, SubLanguageID,
// SubDownloadLink) of the files in those languages whose name holds every word of the query, or whose
// every word the query holds (a query is often a video's file name); GET download/<id>/<file name>.gz
// serves a file gzip-compressed, as the real links do. Start: SubtitlesServer PORT [DIR], then point
// the app at it with -Dsand.subtitles.url=http://127.0.0.1:PORT/
package stubs.servers

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.zip.GZIPOutputStream

object SubtitlesServer {
    const val DATA = "stubs/data/subtitles"

    /** Starts on 127.0.0.1:[port] (0 picks a free one: see the returned server's address). */
    fun start(port: Int, dir: File = File(DATA)): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val baseUrl = "http://127.0.0.1:${server.address.port}/"
        server.createContext("/search/") { exchange ->
            val params = exchange.requestURI.rawPath.removePrefix("/search/").split("/")
                .filter { '-' in it }
                .associate { it.substringBefore('-') to URLDecoder.decode(it.substringAfter('-'), "UTF-8") }
            val body = search(dir, params["query"].orEmpty(), params["sublanguageid"].orEmpty(), baseUrl)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            send(exchange, 200, body.toString().toByteArray())
        }
        server.createContext("/download/") { exchange ->
            val (lang, name) = exchange.requestURI.path.removePrefix("/download/").removeSuffix(".gz").split("/", limit = 2)
            val file = File(dir, lang).listFiles()?.firstOrNull { it.name == name }
            if (file == null) {
                send(exchange, 404, ByteArray(0))
            } else {
                val gzip = java.io.ByteArrayOutputStream()
                GZIPOutputStream(gzip).use { it.write(file.readBytes()) }
                send(exchange, 200, gzip.toByteArray())
            }
        }
        server.start()
        return server
    }

    fun search(dir: File, query: String, languageIds: String, baseUrl: String): JsonArray {
        val queryWords = words(query)
        val found = JsonArray()
        languageIds.split(",").filter { it.isNotEmpty() }.forEach { lang ->
            File(dir, lang).listFiles()?.sortedBy { it.name }?.forEach { file ->
                val fileWords = words(file.nameWithoutExtension)
                if (fileWords.containsAll(queryWords) || queryWords.containsAll(fileWords)) {
                    found.add(JsonObject().apply {
                        addProperty("SubFileName", file.name)
                        addProperty("SubLanguageID", lang)
                        addProperty("SubDownloadLink",
                            "${baseUrl}download/$lang/${URLEncoder.encode(file.name, "UTF-8").replace("+", "%20")}.gz")
                    })
                }
            }
        }
        return found
    }

    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.toSet()

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args[0].toInt(), File(args.getOrElse(1) { DATA }))
        println("subtitles on http://127.0.0.1:${server.address.port}/search/")
    }
}
