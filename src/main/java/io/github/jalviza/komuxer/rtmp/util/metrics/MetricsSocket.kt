/*
 * Wraps another ISocket and counts the messages and payload bytes that pass through it, delegating
 * every other socket member unchanged. Each write and read is first passed to the wrapped socket,
 * and the matching counters are then updated in a coroutine launched on that socket. Send counters
 * and the send duration are guarded by writeLock, and receive counters by readLock. getMetrics and
 * reset take both locks, always writeLock first, to read or clear a consistent snapshot. Because
 * updates run asynchronously, a snapshot can miss the most recent writes and reads.
 */
package io.github.jalviza.komuxer.rtmp.util.metrics

import io.github.jalviza.komuxer.rtmp.messages.Audio
import io.github.jalviza.komuxer.rtmp.messages.Message
import io.github.jalviza.komuxer.rtmp.messages.Video
import io.github.jalviza.komuxer.rtmp.util.sockets.ISocket
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlinx.coroutines.launch

class MetricsSocket(
    private val delegate: ISocket,
) : ISocket by delegate {
    /**
     * Counters for messages the wrapped write completed, guarded by writeLock; the matching
     * "Dropped" counters record writes that threw.
     */
    private var messagesSent = 0L

    private var messagesSendDropped = 0L

    private var audioMessagesSent = 0L

    private var audioMessagesSendDropped = 0L

    private var videoMessagesSent = 0L

    private var videoMessagesSendDropped = 0L

    private var payloadSentSize = 0L

    private var audioPayloadSentSize = 0L

    private var videoPayloadSentSize = 0L

    private var payloadSendDroppedSize = 0L

    private var audioPayloadSendDroppedSize = 0L

    private var videoPayloadSendDroppedSize = 0L

    /**
     * Receive counters, guarded by readLock only.
     */
    private var messagesReceived = 0L

    private var audioMessagesReceived = 0L

    private var videoMessagesReceived = 0L

    private var payloadReceivedSize = 0L

    private var audioPayloadReceivedSize = 0L

    private var videoPayloadReceivedSize = 0L

    /**
     * Separate locks let send and receive updates run without waiting on each other.
     */
    private val writeLock = Any()
    private val readLock = Any()

    /**
     * Time measured across every delegated write call, whether it succeeded or failed.
     */
    private var sendDuration = Duration.ZERO

    fun getMetrics(): RtmpMetrics {
        // Both entry points that take two locks nest them in the same order, so they cannot
        // deadlock with each other.
        synchronized(writeLock) {
            synchronized(readLock) {
                return buildMetrics()
            }
        }
    }

    override suspend fun write(
        message: Message,
        writeChunkSize: Int,
        previousMessage: Message?,
    ) {
        // The elapsed time is taken from the monotonic mark, so wall-clock changes do not affect
        // the measured duration.
        val timeMark = TimeSource.Monotonic.markNow()
        try {
            delegate.write(
                message = message,
                writeChunkSize = writeChunkSize,
                previousMessage = previousMessage,
            )
            // The elapsed time is captured here, before launching, so it covers only the delegated
            // write and not the scheduling delay.
            val durationDelta = timeMark.elapsedNow()
            // Counters are updated asynchronously on the socket's scope
            delegate.launch {
                synchronized(writeLock) {
                    sendDuration += durationDelta
                    messagesSent += 1
                    payloadSentSize += message.payloadSize
                    // A message that is neither Audio nor Video counts only toward the totals. For
                    // example, a 1000-byte Audio message adds 1 to messagesSent and
                    // audioMessagesSent and 1000 to payloadSentSize and audioPayloadSentSize.
                    when (message) {
                        is Audio -> {
                            audioMessagesSent += 1
                            audioPayloadSentSize += message.payloadSize
                        }
                        is Video -> {
                            videoMessagesSent += 1
                            videoPayloadSentSize += message.payloadSize
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            val durationDelta = timeMark.elapsedNow()
            delegate.launch {
                synchronized(writeLock) {
                    sendDuration += durationDelta
                    messagesSendDropped += 1
                    payloadSendDroppedSize += message.payloadSize
                    when (message) {
                        is Audio -> {
                            audioMessagesSendDropped += 1
                            audioPayloadSendDroppedSize += message.payloadSize
                        }
                        is Video -> {
                            videoMessagesSendDropped += 1
                            videoPayloadSendDroppedSize += message.payloadSize
                        }
                    }
                }
            }
            // The failure is rethrown after the dropped counters are scheduled, so callers still
            // see the original error.
            throw t
        }
    }

    override suspend fun read(
        readChunkSize: Int,
        getPreviousMessage: (csId: Int) -> Message?,
    ): Message {
        val message = delegate.read(
            readChunkSize = readChunkSize,
            getPreviousMessage = getPreviousMessage,
        )

        // The message is returned without waiting for this update to run.
        delegate.launch {
            synchronized(readLock) {
                messagesReceived += 1
                payloadReceivedSize += message.payloadSize

                when (message) {
                    is Audio -> {
                        audioMessagesReceived += 1
                        audioPayloadReceivedSize += message.payloadSize
                    }
                    is Video -> {
                        videoMessagesReceived += 1
                        videoPayloadReceivedSize += message.payloadSize
                    }
                }
            }
        }

        return message
    }

    /**
     * All counters must be read while both locks are held, and only getMetrics calls this. The
     * byte totals and uptime come from the wrapped socket and are not guarded by either lock.
     */
    private fun buildMetrics(): RtmpMetrics {
        return RtmpMetrics(
            messagesSent = messagesSent,
            messagesSendDropped = messagesSendDropped,
            audioMessagesSent = audioMessagesSent,
            audioMessagesSendDropped = audioMessagesSendDropped,
            videoMessagesSent = videoMessagesSent,
            videoMessagesSendDropped = videoMessagesSendDropped,
            payloadSentSize = payloadSentSize,
            audioPayloadSentSize = audioPayloadSentSize,
            videoPayloadSentSize = videoPayloadSentSize,
            payloadSendDroppedSize = payloadSendDroppedSize,
            audioPayloadSendDroppedSize = audioPayloadSendDroppedSize,
            videoPayloadSendDroppedSize = videoPayloadSendDroppedSize,
            messagesReceived = messagesReceived,
            audioMessagesReceived = audioMessagesReceived,
            videoMessagesReceived = videoMessagesReceived,
            payloadReceivedSize = payloadReceivedSize,
            audioPayloadReceivedSize = audioPayloadReceivedSize,
            videoPayloadReceivedSize = videoPayloadReceivedSize,
            totalBytesReceived = delegate.totalBytesRead,
            totalBytesSent = delegate.totalBytesWritten,
            sendDuration = sendDuration,
            uptime = delegate.connectionTimeMark.elapsedNow(),
        )
    }

    /**
     * Only the counters kept here and sendDuration are cleared; the wrapped socket's byte totals
     * and connection time are left as they are. Updates already queued by write or read can still
     * land after the reset.
     */
    fun reset() {
        synchronized(writeLock) {
            synchronized(readLock) {
                messagesSent = 0L
                messagesSendDropped = 0L
                audioMessagesSent = 0L
                audioMessagesSendDropped = 0L
                videoMessagesSent = 0L
                videoMessagesSendDropped = 0L
                payloadSentSize = 0L
                audioPayloadSentSize = 0L
                videoPayloadSentSize = 0L
                payloadSendDroppedSize = 0L
                audioPayloadSendDroppedSize = 0L
                videoPayloadSendDroppedSize = 0L
                messagesReceived = 0L
                audioMessagesReceived = 0L
                videoMessagesReceived = 0L
                payloadReceivedSize = 0L
                audioPayloadReceivedSize = 0L
                videoPayloadReceivedSize = 0L
                sendDuration = Duration.ZERO
            }
        }
    }
}
