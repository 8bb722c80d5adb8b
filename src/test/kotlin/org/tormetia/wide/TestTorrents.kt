package org.tormetia.wide

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.random.Random
import org.libtorrent4j.SessionManager
import org.libtorrent4j.SessionParams
import org.libtorrent4j.SettingsPack
import org.libtorrent4j.TorrentBuilder
import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentInfo
import org.libtorrent4j.swig.settings_pack

/**
 * A torrent made in the test and seeded from a second SessionManager on 127.0.0.1 (GUIDE, "Test data"):
 * no DHT, local discovery, UPnP or NAT-PMP, so nothing leaves the machine. Its content is new each time, so
 * no session left from an earlier test knows its hash.
 */
class TestTorrents(vararg files: Pair<String, Int>) : AutoCloseable {
    val dir: File = Files.createTempDirectory("seed").toFile()
    val info: TorrentInfo
    private val seeder = SessionManager(false)

    init {
        val root = if (files.size == 1) dir else File(dir, "clips").apply { mkdirs() }
        files.forEach { (name, size) -> File(root, name).writeBytes(Random.nextBytes(size)) }
        // v1 only, as the magnet names it: a hybrid torrent fetched by magnet gets its v2 hashes from peers, and
        // libtorrent 2.0.6 then at times finds v1 and v2 inconsistent and stops the download
        val built = TorrentBuilder().flags(TorrentBuilder.V1_ONLY).path(if (files.size == 1) File(dir, files[0].first) else root).generate()
        info = TorrentInfo.bdecode(built.entry().bencode())
        val settings = SettingsPack()
        // A port of its own for TCP and uTP alike (with port 0 they differ, and uTP is tried first)
        val port = ServerSocket(0).use { it.localPort }
        settings.setString(settings_pack.string_types.listen_interfaces.swigValue(), "127.0.0.1:$port")
        listOf(settings_pack.bool_types.enable_dht, settings_pack.bool_types.enable_lsd,
            settings_pack.bool_types.enable_upnp, settings_pack.bool_types.enable_natpmp,
            // The app comes back over uTP after its metadata fetch; turned away, it tries TCP at once
            settings_pack.bool_types.enable_incoming_utp)
            .forEach { settings.setBoolean(it.swigValue(), false) }
        seeder.start(SessionParams(settings))
        seeder.download(info, dir)
        // An auto-managed torrent stays paused for a while after its check, turning peers away
        seeder.find(info.infoHash()).apply { unsetFlags(TorrentFlags.AUTO_MANAGED); resume() }
    }

    /** The file's bytes as the seeder holds them. */
    fun bytes(index: Int): ByteArray = File(dir, info.files().filePath(index)).readBytes()

    val magnet: String
        get() = "magnet:?xt=urn:btih:${info.infoHash().toHex()}&dn=${info.name()}&x.pe=127.0.0.1:${seeder.swig().listen_port()}"

    override fun close() {
        seeder.stop()
        dir.deleteRecursively()
    }
}
