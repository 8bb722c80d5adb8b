package org.tormetia.wide.stream

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import stubs.servers.SubtitlesServer

/**
 * Media for the player tests: ten seconds of silence as a WAV file, served on 127.0.0.1 under any
 * name, as the stream server serves a torrent's file; and the subtitles stand-in, which the app's
 * client reads its base URL for once; and the PlayerView under a view.
 */
object PlayerTestMedia {
    val wav: ByteArray = ByteArrayOutputStream().also { out ->
        val pcm = ByteArray(80_000) { 0x80.toByte() }
        DataOutputStream(out).apply {
            fun le(v: Int, bytes: Int) = repeat(bytes) { write(v ushr (8 * it)) }
            writeBytes("RIFF"); le(36 + pcm.size, 4); writeBytes("WAVEfmt "); le(16, 4); le(1, 2); le(1, 2)
            le(8000, 4); le(8000, 4); le(1, 2); le(8, 2); writeBytes("data"); le(pcm.size, 4); write(pcm)
        }
    }.toByteArray()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, wav.size.toLong())
            exchange.responseBody.use { it.write(wav) }
        }
        start()
    }

    init {
        System.setProperty("sand.subtitles.url", "http://127.0.0.1:${SubtitlesServer.start(0).address.port}/")
    }

    fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

    fun playerView(view: View): PlayerView? = view as? PlayerView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::playerView)
}
