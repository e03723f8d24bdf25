package io.github.jalviza.komuxer.rtmp.util.metrics

import kotlin.time.Duration

/**
 * Immutable snapshot of RTMP session statistics.
 *
 * Compare two snapshots using the [minus] operator to compute deltas over a period.
 *
 * @param messagesSent Total RTMP messages sent.
 * @param messagesSendDropped Total RTMP messages dropped before sending.
 * @param audioMessagesSent Total audio messages sent.
 * @param audioMessagesSendDropped Total audio messages dropped before sending.
 * @param videoMessagesSent Total video messages sent.
 * @param videoMessagesSendDropped Total video messages dropped before sending.
 * @param payloadSentSize Total bytes of all message payloads sent.
 * @param audioPayloadSentSize Total bytes of audio payloads sent.
 * @param videoPayloadSentSize Total bytes of video payloads sent.
 * @param payloadSendDroppedSize Total bytes of dropped message payloads.
 * @param audioPayloadSendDroppedSize Total bytes of dropped audio payloads.
 * @param videoPayloadSendDroppedSize Total bytes of dropped video payloads.
 * @param messagesReceived Total RTMP messages received.
 * @param audioMessagesReceived Total audio messages received.
 * @param videoMessagesReceived Total video messages received.
 * @param payloadReceivedSize Total bytes of all message payloads received.
 * @param audioPayloadReceivedSize Total bytes of audio payloads received.
 * @param videoPayloadReceivedSize Total bytes of video payloads received.
 * @param totalBytesReceived Total bytes read from the transport.
 * @param totalBytesSent Total bytes written to the transport.
 * @param sendDuration Time spent sending.
 * @param uptime Time elapsed since the connection was established.
 */
public data class RtmpMetrics internal constructor(
    val messagesSent: Long,
    val messagesSendDropped: Long,
    val audioMessagesSent: Long,
    val audioMessagesSendDropped: Long,
    val videoMessagesSent: Long,
    val videoMessagesSendDropped: Long,
    val payloadSentSize: Long,
    val audioPayloadSentSize: Long,
    val videoPayloadSentSize: Long,
    val payloadSendDroppedSize: Long,
    val audioPayloadSendDroppedSize: Long,
    val videoPayloadSendDroppedSize: Long,
    val messagesReceived: Long,
    val audioMessagesReceived: Long,
    val videoMessagesReceived: Long,
    val payloadReceivedSize: Long,
    val audioPayloadReceivedSize: Long,
    val videoPayloadReceivedSize: Long,
    val totalBytesReceived: Long,
    val totalBytesSent: Long,
    val sendDuration: Duration,
    val uptime: Duration,
) {
    /**
     * Every counter is 0 and both durations are Duration.ZERO, so subtracting ZERO from any
     * snapshot returns an equal snapshot. That is why the first tracker delta equals the
     * cumulative values. Because this is a data class, equality compares all 22 fields, so a
     * snapshot with no traffic and zero uptime compares equal to ZERO. Every bitrate helper
     * returns 0 for ZERO because its uptime truncates to 0 ms. Callers can share this single
     * instance freely, since every property is a read-only val.
     */
    public companion object {
        /**
         * A zero-valued [RtmpMetrics] snapshot, used as the initial reference
         * by [RtmpMetricsTracker] before the first read of `delta`.
         */
        public val ZERO: RtmpMetrics = RtmpMetrics(
            messagesSent = 0L,
            messagesSendDropped = 0L,
            audioMessagesSent = 0L,
            audioMessagesSendDropped = 0L,
            videoMessagesSent = 0L,
            videoMessagesSendDropped = 0L,
            payloadSentSize = 0L,
            audioPayloadSentSize = 0L,
            videoPayloadSentSize = 0L,
            payloadSendDroppedSize = 0L,
            audioPayloadSendDroppedSize = 0L,
            videoPayloadSendDroppedSize = 0L,
            messagesReceived = 0L,
            audioMessagesReceived = 0L,
            videoMessagesReceived = 0L,
            payloadReceivedSize = 0L,
            audioPayloadReceivedSize = 0L,
            videoPayloadReceivedSize = 0L,
            totalBytesReceived = 0L,
            totalBytesSent = 0L,
            sendDuration = Duration.ZERO,
            uptime = Duration.ZERO,
        )
    }
}

/**
 * Returns the difference between this snapshot and an earlier one as a new snapshot.
 *
 * Useful for computing metrics over a period.
 * [uptime] and [sendDuration] are also subtracted, making rate calculations consistent
 * across the interval.
 *
 * @param other An earlier snapshot to subtract from this one.
 * @return A new [RtmpMetrics] containing the difference.
 */
public operator fun RtmpMetrics.minus(other: RtmpMetrics): RtmpMetrics = RtmpMetrics(
    messagesSent = this.messagesSent - other.messagesSent,
    messagesSendDropped = this.messagesSendDropped - other.messagesSendDropped,
    audioMessagesSent = this.audioMessagesSent - other.audioMessagesSent,
    audioMessagesSendDropped = this.audioMessagesSendDropped - other.audioMessagesSendDropped,
    videoMessagesSent = this.videoMessagesSent - other.videoMessagesSent,
    videoMessagesSendDropped = this.videoMessagesSendDropped - other.videoMessagesSendDropped,
    payloadSentSize = this.payloadSentSize - other.payloadSentSize,
    audioPayloadSentSize = this.audioPayloadSentSize - other.audioPayloadSentSize,
    videoPayloadSentSize = this.videoPayloadSentSize - other.videoPayloadSentSize,
    payloadSendDroppedSize = this.payloadSendDroppedSize - other.payloadSendDroppedSize,
    audioPayloadSendDroppedSize = this.audioPayloadSendDroppedSize - other.audioPayloadSendDroppedSize,
    videoPayloadSendDroppedSize = this.videoPayloadSendDroppedSize - other.videoPayloadSendDroppedSize,
    messagesReceived = this.messagesReceived - other.messagesReceived,
    audioMessagesReceived = this.audioMessagesReceived - other.audioMessagesReceived,
    videoMessagesReceived = this.videoMessagesReceived - other.videoMessagesReceived,
    payloadReceivedSize = this.payloadReceivedSize - other.payloadReceivedSize,
    audioPayloadReceivedSize = this.audioPayloadReceivedSize - other.audioPayloadReceivedSize,
    videoPayloadReceivedSize = this.videoPayloadReceivedSize - other.videoPayloadReceivedSize,
    totalBytesReceived = this.totalBytesReceived - other.totalBytesReceived,
    totalBytesSent = this.totalBytesSent - other.totalBytesSent,
    sendDuration = this.sendDuration - other.sendDuration,
    uptime = this.uptime - other.uptime,
)

// ── Bitrate helpers ──────────────────────────────────────────────────────────

/**
 * The total average outbound bitrate in bits per second over [uptime].
 *
 * Computed as `totalBytesSent * 8000 / uptime.inWholeMilliseconds`.
 * Returns `0` when [uptime] is shorter than one millisecond.
 */
public val RtmpMetrics.totalSentBitrate: Long
    get() {
        // inWholeMilliseconds truncates, so an uptime of 999 microseconds gives 0 and takes the
        // zero branch instead of dividing by zero. On a delta snapshot, uptime is the interval
        // length.
        val ms = uptime.inWholeMilliseconds
        // Multiplying before dividing keeps precision. For example, 250,000 bytes over 2,000 ms
        // gives 250000 * 8000 / 2000 = 1,000,000 bits per second. Integer division drops any
        // fraction, and a negative uptime gives a negative rate.
        return if (ms == 0L) 0L else totalBytesSent * 8_000L / ms
    }

/**
 * The total average inbound bitrate in bits per second over [uptime].
 *
 * Computed as `totalBytesReceived * 8000 / uptime.inWholeMilliseconds`.
 * Returns `0` when [uptime] is shorter than one millisecond.
 */
public val RtmpMetrics.totalReceivedBitrate: Long
    get() {
        // Same zero guard as totalSentBitrate, so sub-millisecond uptimes return 0.
        val ms = uptime.inWholeMilliseconds
        // Uses transport bytes rather than payload bytes, so the result can differ from the summed
        // audio and video rates.
        return if (ms == 0L) 0L else totalBytesReceived * 8_000L / ms
    }

/**
 * The average outbound audio bitrate in bits per second over [uptime].
 *
 * Computed as `audioPayloadSentSize * 8000 / uptime.inWholeMilliseconds`.
 * Returns `0` when [uptime] is shorter than one millisecond.
 */
public val RtmpMetrics.audioSentBitrate: Long
    get() {
        // Same truncating millisecond guard as the other bitrate helpers.
        val ms = uptime.inWholeMilliseconds
        // Counts only audio payload bytes that were sent; dropped audio bytes are not included.
        return if (ms == 0L) 0L else audioPayloadSentSize * 8_000L / ms
    }

/**
 * The average outbound video bitrate in bits per second over [uptime].
 *
 * Computed as `videoPayloadSentSize * 8000 / uptime.inWholeMilliseconds`.
 * Returns `0` when [uptime] is shorter than one millisecond.
 */
public val RtmpMetrics.videoSentBitrate: Long
    get() {
        // Same truncating millisecond guard as the other bitrate helpers.
        val ms = uptime.inWholeMilliseconds
        // Counts only video payload bytes that were sent; dropped video bytes are not included.
        return if (ms == 0L) 0L else videoPayloadSentSize * 8_000L / ms
    }

/**
 * The average inbound audio bitrate in bits per second over [uptime].
 *
 * Computed as `audioPayloadReceivedSize * 8000 / uptime.inWholeMilliseconds`.
 * Returns `0` when [uptime] is shorter than one millisecond.
 */
public val RtmpMetrics.audioReceivedBitrate: Long
    get() {
        // Same truncating millisecond guard as the other bitrate helpers.
        val ms = uptime.inWholeMilliseconds
        // Counts received audio payload bytes only, not transport bytes.
        return if (ms == 0L) 0L else audioPayloadReceivedSize * 8_000L / ms
    }

/**
 * The average inbound video bitrate in bits per second over [uptime].
 *
 * Computed as `videoPayloadReceivedSize * 8000 / uptime.inWholeMilliseconds`.
 * Returns `0` when [uptime] is shorter than one millisecond.
 */
public val RtmpMetrics.videoReceivedBitrate: Long
    get() {
        // Same truncating millisecond guard as the other bitrate helpers.
        val ms = uptime.inWholeMilliseconds
        // Counts received video payload bytes only, not transport bytes.
        return if (ms == 0L) 0L else videoPayloadReceivedSize * 8_000L / ms
    }
