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
