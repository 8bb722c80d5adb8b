package io.realm.kotlin.mongodb.sync

import io.realm.kotlin.internal.util.Validation
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Builder class used to customize `SyncTimeoutOptions`. This is an advanced setting where each
 * option has a default value.
 */
public class SyncTimeoutOptionsBuilder {

    /**
     * The maximum time allowed for a connection to the server to be established.
     *
     * @param connectTimeout duration value. The default value is 2 minutes.
     *
     * @throws IllegalArgumentException if the connect timeout duration is less than one second.
     */
    public var connectTimeout: Duration = 2.minutes
        set(connectTimeout: Duration) {
            // The lower bound is inclusive, so exactly 1 second is accepted. A rejected value
            // throws before assignment, so the previous value is kept.
            Validation.require(connectTimeout >= 1.seconds) {
                "connectTimeout must be at least 1 second. It was: $connectTimeout"
            }
            field = connectTimeout
        }

    /**
     * How long a connection is kept open after it is no longer used by any sync session.
     *
     * @param connectionLingerTime duration value. The default value is 30 seconds.
     *
     * @throws IllegalArgumentException if the connection linger time duration is less than or equal
     * to zero.
     */
    public var connectionLingerTime: Duration = 30.seconds
        set(connectionLingerTime: Duration) {
            // Any positive duration passes, even one nanosecond. Only zero and negative durations
            // are rejected.
            Validation.require(connectionLingerTime > 0.milliseconds) {
                "connectionLingerTime must be a positive duration. It was: $connectionLingerTime"
            }
            field = connectionLingerTime
        }

    /**
     * The duration interval at which WebSocket ping-messages are sent to the server for keep-alive.
     *
     * @param pingKeepalivePeriod duration value. The default value is 1 minute.
     *
     * @throws IllegalArgumentException if the ping keep-alive period duration is less than or equal
     * to five seconds.
     */
    public var pingKeepalivePeriod: Duration = 1.minutes
        set(pingKeepalivePeriod: Duration) {
            // The bound is strict, so exactly 5 seconds throws and the smallest accepted period is
            // just above it.
            Validation.require(pingKeepalivePeriod > 5.seconds) {
                "pingKeepalivePeriod must be greater than 5 seconds. It was: $pingKeepalivePeriod"
            }
            field = pingKeepalivePeriod
        }

    /**
     * If a WebSocket Ping-message is sent, and this time runs out before a Pong-message is
     * received from the server, the connection is considered dead.
     *
     * @param pongKeepalivePeriod duration value. The default value is 2 minutes.
     *
     * @throws IllegalArgumentException if the pong keep-alive period duration is less than or equal
     * to five seconds.
     */
    public var pongKeepalivePeriod: Duration = 2.minutes
        set(pongKeepalivePeriod: Duration) {
            // This has the same strict bound as pingKeepalivePeriod. The two are checked
            // independently, so pong may be set shorter than ping.
            Validation.require(pongKeepalivePeriod > 5.seconds) {
                "pongKeepalivePeriod must be greater than 5 seconds. It was: $pongKeepalivePeriod"
            }
            field = pongKeepalivePeriod
        }

    /**
     * The time window after a disconnect within which a reconnect is treated as a fast reconnect.
     *
     * @param fastReconnectLimit duration value. The default value is 1 minute.
     *
     * @throws IllegalArgumentException if the fast reconnect limit duration is less than or equal
     * to one second.
     */
    public var fastReconnectLimit: Duration = 1.minutes
        set(fastReconnectLimit: Duration) {
            // Unlike connectTimeout, this bound is strict: exactly 1 second throws here.
            Validation.require(fastReconnectLimit > 1.seconds) {
                "fastReconnectLimit must be greater than 1 second. It was: $fastReconnectLimit"
            }
            field = fastReconnectLimit
        }

    /**
     * Copies the current values, so later setter calls on this builder do not change an already
     * built SyncTimeoutOptions.
     */
    internal fun build(): SyncTimeoutOptions =
        SyncTimeoutOptions(
            connectTimeout = this.connectTimeout,
            connectionLingerTime = this.connectionLingerTime,
            pingKeepalivePeriod = this.pingKeepalivePeriod,
            pongKeepalivePeriod = this.pongKeepalivePeriod,
            fastReconnectLimit = this.fastReconnectLimit
        )
}
