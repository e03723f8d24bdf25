/*
 * Covers the smaller RTMP building blocks: the NetConnection command objects and their AMF form,
 * the publish type lookup, URL port defaults, the read and write channels that track chunk size
 * and per-stream history, transaction completion and the clock. The channel tests use a fake
 * socket that records the message, the chunk size and the previous message for each read or write.
 * This lets the channels' bookkeeping be compared call by call.
 */
package io.github.jalviza.komuxer

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.decodeFromAmfElement
import io.github.jalviza.komuxer.amf.elements.containers.AmfObject
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNull
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNumber
import io.github.jalviza.komuxer.amf.elements.primitives.AmfString
import io.github.jalviza.komuxer.amf.encodeToAmfElement
import io.github.jalviza.komuxer.rtmp.connection.RemoteCommandException
import io.github.jalviza.komuxer.rtmp.messages.Command
import io.github.jalviza.komuxer.rtmp.messages.Message
import io.github.jalviza.komuxer.rtmp.messages.SetChunkSize
import io.github.jalviza.komuxer.rtmp.messages.command.NetConnectionConnectResultInformation
import io.github.jalviza.komuxer.rtmp.messages.command.NetConnectionConnectResultObject
import io.github.jalviza.komuxer.rtmp.messages.command.NetConnectionReconnectRequestInformation
import io.github.jalviza.komuxer.rtmp.messages.command.ObjectEncoding
import io.github.jalviza.komuxer.rtmp.messages.command.StreamPublishType
import io.github.jalviza.komuxer.rtmp.util.RtmpClock
import io.github.jalviza.komuxer.rtmp.util.RtmpURLBuilder
import io.github.jalviza.komuxer.rtmp.util.TransactionCommandCompletion
import io.github.jalviza.komuxer.rtmp.util.channels.MessageReadChannel
import io.github.jalviza.komuxer.rtmp.util.channels.MessageWriteChannel
import io.github.jalviza.komuxer.rtmp.util.sockets.ReadableMessageSocket
import io.github.jalviza.komuxer.rtmp.util.sockets.WritableMessageSocket
import io.ktor.http.Url
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class RtmpTest {
    /**
     * Builds a minimal Command on chunk stream 3 by default; the tests only use its name and its
     * identity.
     */
    private fun command(name: String, csId: Int = 3) = Command(csId, 0, 0, name, 1)

    @Test
    fun buildsNetConnectionObjectsAndTheirAmfForm() {
        val amf = Amf()
        val result = NetConnectionConnectResultInformation("status", "NetConnection.Connect.Success", "ok", ObjectEncoding.AMF3)
        val element = amf.encodeToAmfElement(result) as AmfObject
        // Keys must appear in exactly this order, with no others.
        assertEquals(listOf("level", "code", "description", "objectEncoding"), element.keys.toList())
        // ObjectEncoding.AMF3 is written as its number 3, not as its name.
        assertEquals(AmfNumber(3.0), element["objectEncoding"])
        // A default NetConnectionConnectResultObject carries this fmsVer string.
        assertEquals(AmfString("FMS/3,0,1,123"), (amf.encodeToAmfElement(NetConnectionConnectResultObject()) as AmfObject)["fmsVer"])
        // A null tcUrl is written as AmfNull, and decoding the element back keeps its description.
        val reconnect = amf.encodeToAmfElement(NetConnectionReconnectRequestInformation("moving", null)) as AmfObject
        assertEquals(AmfString("NetConnection.Connect.ReconnectRequest"), reconnect["code"])
        assertTrue(reconnect["tcUrl"] is AmfNull)
        assertEquals("moving", amf.decodeFromAmfElement<NetConnectionReconnectRequestInformation>(reconnect).description)
        assertEquals(0, ObjectEncoding.AMF0.value)
    }

    @Test
    fun looksUpPublishTypesByWireValue() {
        assertEquals(StreamPublishType.LIVE, StreamPublishType.fromValue("live"))
        assertEquals("append", StreamPublishType.APPEND.value)
        // The lookup matches the wire value exactly, so upper-case "LIVE" is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { StreamPublishType.fromValue("LIVE") }
    }

    @Test
    fun buildsRtmpUrlsWithTheSchemeDefaultPort() {
        // With no port in the URL, rtmp gets 1935 and rtmps gets 443; an explicit port, as with
        // 1936, is kept.
        assertEquals(1935, RtmpURLBuilder("rtmp://127.0.0.1/live/key").port)
        assertEquals(443, RtmpURLBuilder(Url("rtmps://127.0.0.1/live")).port)
        assertEquals(1936, RtmpURLBuilder("rtmp://127.0.0.1:1936/live").port)
        // buildString writes the default port out explicitly.
        assertEquals("rtmp://127.0.0.1:1935/live/key", RtmpURLBuilder("rtmp://127.0.0.1/live/key").buildString())
    }

    /**
     * Serves queued messages on read and records every read and write as a message, a chunk size
     * and a previous message.
     */
    private class FakeSocket(vararg incoming: Message) : ReadableMessageSocket, WritableMessageSocket {
        val incoming = ArrayDeque(incoming.toList())
        val calls = mutableListOf<Triple<Message, Int, Message?>>()

        override suspend fun read(readChunkSize: Int, getPreviousMessage: (csId: Int) -> Message?): Message =
            incoming.removeFirst().also { calls += Triple(it, readChunkSize, getPreviousMessage(it.chunkStreamId)) }

        override suspend fun write(message: Message, writeChunkSize: Int, previousMessage: Message?) {
            calls += Triple(message, writeChunkSize, previousMessage)
        }
    }

    @Test
    fun channelsKeepChunkSizeAndHistory() = runBlocking {
        val first = command("connect")
        val second = command("createStream")
        // The SetChunkSize comes first so that its effect on the two commands after it can be
        // seen.
        val reader = FakeSocket(SetChunkSize(0, 4096), first, second)
        val readChannel = MessageReadChannel(reader)
        repeat(3) { readChannel.read() }
        assertEquals(4096, readChannel.chunkSize)
        // The SetChunkSize itself is read at the default 128; the two commands after it are read
        // at 4096.
        assertEquals(listOf(128, 4096, 4096), reader.calls.map { it.second })
        // History is kept per chunk stream id: connect finds nothing before it on stream 3, while
        // createStream on the same stream gets connect.
        assertEquals(listOf(null, null, first), reader.calls.map { it.third })

        val writer = FakeSocket()
        val writeChannel = MessageWriteChannel(writer)
        listOf(first, SetChunkSize(0, 512), second).forEach { writeChannel.write(it) }
        assertEquals(512, writeChannel.chunkSize)
        // On writes, too, the SetChunkSize goes out at the old size of 128, and only the following
        // write uses 512.
        assertEquals(listOf(128, 128, 512), writer.calls.map { it.second })
        assertEquals(listOf(null, null, first), writer.calls.map { it.third })
    }

    @Test
    fun transactionResponsesCompleteTheirWaiters() = runBlocking {
        val completion = TransactionCommandCompletion()
        // supervisorScope keeps the failing async from cancelling the scope, so its error surfaces
        // only at await, where it is caught.
        supervisorScope {
            val answer = command("_result")
            // UNDISPATCHED runs the waiter until it suspends in waitForResponse, so it is already
            // waiting on transaction 1 before complete is called.
            val waiter = async(start = CoroutineStart.UNDISPATCHED) { completion.waitForResponse(1) }
            completion.complete(1, answer)
            assertSame(answer, waiter.await())

            val error = command("_error")
            val failing = async(start = CoroutineStart.UNDISPATCHED) { completion.waitForResponse(2) }
            // completeExceptionally hands the waiter on transaction 2 a RemoteCommandException
            // that carries the _error command.
            completion.completeExceptionally(2, error)
            try {
                failing.await()
                fail("expected RemoteCommandException")
            } catch (e: RemoteCommandException) {
                assertSame(error, e.command)
            }
        }
    }

    @Test
    fun clockCountsFromItsLastReset() {
        val clock = RtmpClock.Default()
        // After sleeping 20 ms, the clock has counted at least that long since it was built.
        Thread.sleep(20)
        assertTrue(clock.nowInMs >= 20)
        clock.reset()
        // Right after reset the clock reads 0, so reset restarts the count from the moment it is
        // called.
        assertEquals(0, clock.nowInMs)
        assertTrue(clock.nowInMs < 20)
    }
}
