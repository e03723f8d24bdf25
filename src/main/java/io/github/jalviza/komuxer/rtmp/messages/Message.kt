package io.github.jalviza.komuxer.rtmp.messages

import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNumber
import io.github.jalviza.komuxer.amf.elements.primitives.AmfString
import kotlinx.io.RawSource

/**
 * An RTMP message and the chunk stream it travels on.
 */
abstract class Message(
    val chunkStreamId: Int,
    val messageStreamId: Int,
    val timestamp: Int,
) {
    /**
     * Size of the message body in bytes.
     */
    abstract val payloadSize: Int
}

/**
 * Protocol control message: the largest chunk the sender uses from now on. Sent on chunk stream 2,
 * message stream 0.
 */
class SetChunkSize(timestamp: Int, val chunkSize: Int) : Message(2, 0, timestamp) {
    override val payloadSize: Int = 4

    override fun toString(): String = "SetChunkSize(chunkSize=$chunkSize)"
}

class Audio(
    chunkStreamId: Int,
    messageStreamId: Int,
    timestamp: Int,
    val payload: RawSource,
    override val payloadSize: Int,
) : Message(chunkStreamId, messageStreamId, timestamp)

class Video(
    chunkStreamId: Int,
    messageStreamId: Int,
    timestamp: Int,
    val payload: RawSource,
    override val payloadSize: Int,
) : Message(chunkStreamId, messageStreamId, timestamp)

/**
 * AMF0 command message: the command name, its transaction id and the argument values.
 */
class Command(
    chunkStreamId: Int,
    messageStreamId: Int,
    timestamp: Int,
    val name: String,
    val transactionId: Int,
    val arguments: List<AmfElement> = emptyList(),
) : Message(chunkStreamId, messageStreamId, timestamp) {
    override val payloadSize: Int =
        AmfString(name).size0 + AmfNumber(transactionId.toDouble()).size0 + arguments.sumOf { it.size0 }

    override fun toString(): String = "Command(name=$name, transactionId=$transactionId, arguments=$arguments)"
}

/**
 * AMF0 data message, such as @setDataFrame: a name and its values.
 */
class DataAmf(
    chunkStreamId: Int,
    messageStreamId: Int,
    timestamp: Int,
    val name: String,
    val parameters: List<AmfElement> = emptyList(),
) : Message(chunkStreamId, messageStreamId, timestamp) {
    override val payloadSize: Int = AmfString(name).size0 + parameters.sumOf { it.size0 }

    override fun toString(): String = "DataAmf(name=$name, parameters=$parameters)"
}
