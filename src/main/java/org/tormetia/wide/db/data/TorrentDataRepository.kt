/*
 * Stores three kinds of torrent records in one local Realm database: playback progress for each
 * streamed file, raw torrent metadata keyed by info hash, and download state with file priorities.
 * Each mutating method runs a suspending realm.write transaction. Most of them first look up a row
 * by its key, then either change the managed object in place or insert a new one. Stream rows use
 * a "hash-index" string key. Download rows are stored and looked up by the upper-cased info hash,
 * while info rows use the hash exactly as passed. Reads query the shared realm directly, outside
 * any transaction.
 */
package org.tormetia.wide.db.data

import android.util.Log
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.RealmResults
import kotlinx.coroutines.runBlocking
import org.libtorrent4j.Priority
import java.util.Date
import java.util.Locale

class TorrentDataRepository {
    /**
     * The schema lists all three model classes under a fixed file name and schema version, so the
     * stored file and these classes must stay in step.
     */
    private val config = RealmConfiguration
        .Builder(
            schema =
                setOf(TorrentInfoData::class, TorrentStreamData::class, TorrentDownloadData::class)
        )
        .name("TorrentData.realm")
        .schemaVersion(2)
        .build()

    /**
     * Opened once when the repository is constructed and held for the object's lifetime; nothing
     * in this class closes it.
     */
    private val realm = Realm.open(config)

    /**
     * Builds the key from magnetId and index, so "ABC" and 3 give "ABC-3". A hit overwrites link,
     * title, position, duration and last-played time on the managed row. A miss creates an object,
     * sets its key through setCompositeKey and copies it in. Either way the managed object is
     * returned.
     */
    suspend fun addOrUpdateTorrentStreamData(
        magnetId: String,
        magnetLink: String,
        streamFileIndex: Int,
        title: String,
        currentPlaybackPosition: Long,
        totalPlaybackDuration: Long,
        lastPlayedDate: Long
    ): TorrentStreamData {
        return realm.write {
            // The lookup string is formed here, so it only finds rows whose stored key has the
            // same "id-index" shape.
            val torrentStreamData = query<TorrentStreamData>("compositeKey == $0", "$magnetId-$streamFileIndex").first().find()

            if (torrentStreamData != null) {
                torrentStreamData.apply {
                    this.magnetLink = magnetLink
                    this.streamFileTitle = title
                    this.currentPlaybackDuration = currentPlaybackPosition
                    this.totalPlaybackDuration = totalPlaybackDuration
                    this.lastPlayed = lastPlayedDate
                }
            } else {
                copyToRealm(TorrentStreamData().apply {
                    setCompositeKey(magnetId, streamFileIndex)
                    this.magnetLink = magnetLink
                    this.streamFileTitle = title
                    this.currentPlaybackDuration = currentPlaybackPosition
                    this.totalPlaybackDuration = totalPlaybackDuration
                    this.lastPlayed = lastPlayedDate
                })
            }
        }

    }

    /**
     * UpdatePolicy.ALL makes Realm overwrite an existing object with the same primary key instead
     * of failing on the duplicate, and the managed copy is returned.
     */
    suspend fun addOrUpdateTorrentStreamData(
        torrentStreamData: TorrentStreamData
    ): TorrentStreamData {
        return realm.write {
            copyToRealm(torrentStreamData, UpdatePolicy.ALL)
        }
    }

    /**
     * The info hash is used as passed, with no upper-casing, so the caller must match the case
     * used when the row was written.
     */
    fun getTorrentStreamData(infoHash: String, streamFileIndex: Int): TorrentStreamData? {
        return realm.query<TorrentStreamData>("compositeKey == $0", "$infoHash-$streamFileIndex").first().find()
    }

    /**
     * "TRUEPREDICATE" matches every row.
     */
    fun getAllTorrentStreamData(): RealmResults<TorrentStreamData> {
        return realm.query<TorrentStreamData>("TRUEPREDICATE").find()
    }

    /**
     * The safe call makes the result null when no row has the key and Unit when a row was deleted.
     */
    suspend fun clearTorrentStreamData(compositeKey: String): Unit? {
        return realm.write {
            val torrentStreamData =
                query<TorrentStreamData>("compositeKey == $0", compositeKey).first().find()
            torrentStreamData?.let { delete(it) }
        }
    }

    /**
     * Deletes every stream row in a single transaction.
     */
    suspend fun clearAllTorrentStreamData() {
        realm.write {
            val torrentStreamData = query<TorrentStreamData>("TRUEPREDICATE").find()

            delete(torrentStreamData)
        }
    }

    suspend fun clearTorrentInfoData(infoHash: String): Unit? {
        return realm.write {
            val torrentInfoData =
                query<TorrentInfoData>("infoHash == $0", infoHash).first().find()

            torrentInfoData?.let { delete(it) }
        }
    }

    suspend fun clearAllTorrentInfoData() {
        realm.write {
            val torrentInfoData = query<TorrentInfoData>("TRUEPREDICATE").find()

            delete(torrentInfoData)
        }
    }

    /**
     * Upserts by info hash, replacing the bytes and link on an existing row; it is reached only
     * through the blocking wrapper below.
     */
    private suspend fun addOrUpdateTorrentInfoData(
        infoHash: String,
        torrentInfoBytes: ByteArray,
        magnetLink: String
    ) {
        realm.write {
            val torrentInfoData =
                query<TorrentInfoData>("infoHash == $0", infoHash).first().find()
            if (torrentInfoData != null) {
                torrentInfoData.apply {
                    this.torrentInfoBytes = torrentInfoBytes
                    this.magnetLink = magnetLink
                }
            } else {
                copyToRealm(TorrentInfoData().apply {
                    this.infoHash = infoHash
                    this.torrentInfoBytes = torrentInfoBytes
                    this.magnetLink = magnetLink
                })
            }
        }
    }

    /**
     * runBlocking holds the calling thread until the write commits, which lets non-coroutine code
     * use it; magnetId serves as the info hash key.
     */
    fun addOrUpdateTorrentInfoDataBlocking(
        magnetId: String,
        bEncodedInfo: ByteArray,
        magnetLink: String
    ) = runBlocking {
        addOrUpdateTorrentInfoData(magnetId, bEncodedInfo, magnetLink)
    }

    fun getTorrentInfoData(infoHash: String): TorrentInfoData? {
        return realm.query<TorrentInfoData>("infoHash == $0", infoHash).first().find()
    }

    fun getAllTorrentInfoData(): RealmResults<TorrentInfoData> {
        return realm.query<TorrentInfoData>("TRUEPREDICATE").find()
    }

    /**
     * Locale.ROOT upper-casing maps "ab12" and "AB12" to one row. New rows start unpaused, with
     * addedData set to the current epoch milliseconds. An update leaves isPaused, addedData and
     * progress as stored.
     */
    suspend fun addOrUpdateTorrentDownloadData(
        infoHash: String,
        torrentName: String,
        magnetLink: String,
        torrentInfoBytes: ByteArray,
        totalSize: Long,
        lt4jPriority: Array<Priority>
    ): TorrentDownloadData {
        return realm.write {
            val torrentDownloadData =
                query<TorrentDownloadData>(
                    "infoHash == $0",
                    infoHash.uppercase(Locale.ROOT)
                ).first().find()

            if (torrentDownloadData != null) {
                torrentDownloadData.apply {
                    this.magnetLink = magnetLink
                    this.torrentName = torrentName
                    this.torrentInfoBytes = torrentInfoBytes
                    this.totalSize = totalSize
                    setTorrentPriority(lt4jPriority)
                }
            } else {
                copyToRealm(TorrentDownloadData().apply {
                    this.infoHash = infoHash.uppercase(Locale.ROOT)
                    this.torrentName = torrentName
                    this.magnetLink = magnetLink
                    this.torrentInfoBytes = torrentInfoBytes
                    this.totalSize = totalSize
                    this.isPaused = false
                    this.addedData = Date().time
                    setTorrentPriority(lt4jPriority)
                })
            }
        }
    }

    /**
     * When no row matches, this only logs and changes nothing.
     */
    suspend fun updateIsPausedTorrentDownloadData(
        infoHash: String,
        isPaused: Boolean
    ) {
        realm.write {
            val torrentDownloadData =
                query<TorrentDownloadData>(
                    "infoHash == $0",
                    infoHash.uppercase(Locale.ROOT)
                ).first().find()

            if (torrentDownloadData != null) {
                torrentDownloadData.apply {
                    this.isPaused = isPaused
                }
            } else {
                Log.d("TorrentDataRepository", "updateIsPausedTorrentDownloadData: Null")
            }
        }
    }

    /**
     * A missing row is skipped without any log.
     */
    suspend fun updateTorrentDownloadData(
        infoHash: String,
        totalSize: Long,
        progress: Float
    ) {
        realm.write {
            val torrentDownloadData =
                query<TorrentDownloadData>(
                    "infoHash == $0",
                    infoHash.uppercase(Locale.ROOT)
                ).first().find()

            if (torrentDownloadData != null) {
                torrentDownloadData.apply {
                    // A size of zero or less keeps the stored value, so an early report of 0 does
                    // not wipe a known size.
                    this.totalSize = if (totalSize <= 0) this.totalSize else totalSize
                    // The negated check is also true for NaN, so NaN, 0 and negative values keep
                    // the stored progress; 0.4 replaces it, while 0.0 cannot reset it.
                    this.progress = if (!(progress > 0f)) this.progress else progress
                }
            }
        }
    }

    /**
     * Replaces the stored priorities through setTorrentPriority and does nothing when the hash has
     * no row.
     */
    suspend fun updateTorrentDownloadPriorityData(infoHash: String, priority: Array<Priority>) {
        realm.write {
            val torrentDownloadData =
                query<TorrentDownloadData>(
                    "infoHash == $0",
                    infoHash.uppercase(Locale.ROOT)
                ).first().find()

            if (torrentDownloadData != null) {
                torrentDownloadData.apply {
                    setTorrentPriority(priority)
                }
            }
        }
    }

    /**
     * Upper-cases the hash, like the writers do, so lookups succeed whatever case the caller
     * passes.
     */
    fun getTorrentDownloadData(infoHash: String): TorrentDownloadData? {
        return realm.query<TorrentDownloadData>(
            "infoHash == $0",
            infoHash.uppercase(Locale.ROOT)
        ).first()
            .find()
    }

    fun getAllTorrentDownloadData(): RealmResults<TorrentDownloadData> {
        // Logs on every call before querying all download rows.
        Log.d("TorrentDataRepository", "getAllTorrentDownloadData: ")
        return realm.query<TorrentDownloadData>("TRUEPREDICATE").find()
    }

    /**
     * Returns null when no row matched and Unit after a deletion, following the same pattern as
     * the other single-row clears.
     */
    suspend fun clearTorrentDownloadData(infoHash: String): Unit? {
        return realm.write {
            val torrentDownloadData =
                query<TorrentDownloadData>(
                    "infoHash == $0",
                    infoHash.uppercase(Locale.ROOT)
                ).first().find()
            torrentDownloadData?.let { delete(it) }
        }
    }
}
