/*
 * Checks MetricsSocket, which wraps an ISocket and counts messages and bytes per message kind, and
 * RtmpMetricsTracker, which reports those metrics as running totals and as deltas. A fake socket
 * stands in for the network: its byte totals grow by each payload plus 12, and a flag makes writes
 * fail. Every expected number below follows from the sizes passed in and the 2 s the test clock is
 * advanced.
 */
package io.github.jalviza.komuxer

import io.github.jalviza.komuxer.rtmp.messages.Audio
import io.github.jalviza.komuxer.rtmp.messages.Command
import io.github.jalviza.komuxer.rtmp.messages.Message
import io.github.jalviza.komuxer.rtmp.messages.Video
import io.github.jalviza.komuxer.rtmp.util.metrics.MetricsSocket
import io.github.jalviza.komuxer.rtmp.util.metrics.RtmpMetricsTracker
import io.github.jalviza.komuxer.rtmp.util.metrics.totalSentBitrate
import io.github.jalviza.komuxer.rtmp.util.metrics.videoReceivedBitrate
import io.github.jalviza.komuxer.rtmp.util.metrics.videoSentBitrate
import io.github.jalviza.komuxer.rtmp.util.sockets.ISocket
import java.io.IOException
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TestTimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.io.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class MetricsSocketTest {
    // Unconfined runs the counter updates at once, in the caller's thread.
    private class FakeSocket : ISocket, CoroutineScope by CoroutineScope(Dispatchers.Unconfined) {
        val time = TestTimeSource()
        /**
         * The connection mark comes from the fake's TestTimeSource, so uptime moves only when the
         * test advances time.
         */
        override val connectionTimeMark = time.markNow()
        override var totalBytesRead = 0L
        override var totalBytesWritten = 0L
        var failWrites = false
        val incoming = ArrayDeque<Message>()

        override suspend fun write(message: Message, writeChunkSize: Int, previousMessage: Message?) {
            if (failWrites) throw IOException("closed")
            // Each message adds its payload plus 12 bytes to the total, so totals can be worked
            // out by hand.
            totalBytesWritten += message.payloadSize + 12L
        }

        override suspend fun read(readChunkSize: Int, getPreviousMessage: (csId: Int) -> Message?): Message =
            incoming.removeFirst().also { totalBytesRead += it.payloadSize + 12L }
    }

    private fun audio(size: Int) = Audio(4, 1, 0, Buffer(), size)
    private fun video(size: Int) = Video(6, 1, 0, Buffer(), size)

    @Test
    fun countsMessagesAndBytesByKindWithBitratesAndDeltas() = runBlocking {
        val delegate = FakeSocket()
        val socket = MetricsSocket(delegate)
        // The tracker reads its figures through getMetrics each time it is asked.
        val tracker = RtmpMetricsTracker(socket::getMetrics)
        val command = Command(3, 0, 0, "publish", 5)
        listOf(audio(100), video(200), command).forEach { socket.write(it, 128, null) }
        delegate.incoming += video(300)
        socket.read(128) { null }
        delegate.failWrites = true
        // The failed audio write is rethrown to the caller and counted as dropped rather than
        // sent.
        assertThrows(IOException::class.java) { runBlocking { socket.write(audio(50), 128, null) } }
        // Advancing the test clock by 2 s fixes the uptime that the bitrates are divided by.
        delegate.time += 2.seconds

        val metrics = socket.getMetrics()
        assertEquals(3L, metrics.messagesSent)
        assertEquals(1L, metrics.audioMessagesSent)
        assertEquals(100L, metrics.audioPayloadSentSize)
        // Payload sent counts only successful writes: 100 + 200 plus the command's payload.
        assertEquals(300L + command.payloadSize, metrics.payloadSentSize)
        assertEquals(1L, metrics.audioMessagesSendDropped)
        assertEquals(50L, metrics.payloadSendDroppedSize)
        assertEquals(1L, metrics.videoMessagesReceived)
        assertEquals(300L, metrics.videoPayloadReceivedSize)
        // Bytes sent come from the fake's totals: (100 + 12) + (200 + 12) + (payload + 12) = 336 +
        // the command payload; the failed write added nothing.
        assertEquals(336L + command.payloadSize, metrics.totalBytesSent)
        assertEquals(312L, metrics.totalBytesReceived)
        assertEquals(2.seconds, metrics.uptime)
        // Bitrates are bits per second over uptime: 200 video bytes × 8 / 2 s = 800, and 300
        // received bytes give 1200.
        assertEquals(800L, metrics.videoSentBitrate)
        assertEquals(1200L, metrics.videoReceivedBitrate)
        // The total rate uses the byte totals: (336 + payload) × 8 / 2, which is × 4.
        assertEquals((336L + command.payloadSize) * 4, metrics.totalSentBitrate)

        // The first delta equals the full metrics, as the tracker starts from zero.
        assertEquals(metrics, tracker.delta)
        delegate.failWrites = false
        socket.write(video(40), 128, null)
        // After one more write the delta holds only that write, while cumulative counts all four
        // sent messages.
        val delta = tracker.delta
        assertEquals(1L, delta.messagesSent)
        assertEquals(40L, delta.videoPayloadSentSize)
        assertEquals(4L, tracker.cumulative.messagesSent)

        socket.reset()
        assertEquals(0L, socket.getMetrics().messagesSent)
    }
}
