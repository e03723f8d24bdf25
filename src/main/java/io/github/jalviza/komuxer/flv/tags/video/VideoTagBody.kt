package io.github.jalviza.komuxer.flv.tags.video

import io.github.jalviza.komuxer.amf.AmfVersion
import io.github.jalviza.komuxer.kotlinxio.sources.ByteArrayBackedRawSource
import io.github.jalviza.komuxer.kotlinxio.sources.ByteBufferBackedRawSource
import java.nio.ByteBuffer
import kotlinx.io.RawSource
import kotlinx.io.Sink

/**
 * Interface for video body in flv packets
 */
interface VideoTagBody:AutoCloseable {
    /**
     * Encodes this body into an output stream.
     *
     * @param output raw output stream to encode this body to.
     */
    fun encode(output: Sink,amfVersion: AmfVersion)

    /**
     * Returns the exact body size when encoded.
     *
     * @return size of the entire body.
     */
    fun getSize(amfVersion: AmfVersion):Int

    /**
     * Creates raw source starting with the first byte of the body.
     * The mode of operation mostly depends on existence of a scripts at the end that identify the end of the body.
     * When the script is present, then reading terminates once an element after the body is fully read.
     * When the script is not present, then reading continues until the end of the stream.
     *
     * @param amfVersion specifies how should the script values be serialized
     * @return raw source representing input stream
     */
    fun asRawSource(amfVersion: AmfVersion): RawSource

    /**
     * No-op by default, so bodies holding no resources need not override close.
     */
    override fun close() {}
}

/**
 * Wraps the array without copying it here; the size is fixed at creation, so later changes to the
 * array length cannot apply.
 */
fun RawVideoTagBody(data: ByteArray): RawVideoTagBody = RawVideoTagBody(ByteArrayBackedRawSource(data), data.size)

/**
 * Creates a raw video body backed by the remaining bytes of [body].
 */
fun RawVideoTagBody(body: ByteBuffer): RawVideoTagBody=RawVideoTagBody(
    ByteBufferBackedRawSource(
        body
    ),
    body.remaining()
)
