/*
 * On each call, copies up to the requested count from the buffer into the sink through a temporary
 * array, returning -1 once nothing remains. The ByteBuffer's own position tracks progress.
 */
package io.github.jalviza.komuxer.kotlinxio.sources

import java.nio.ByteBuffer
import kotlinx.io.Buffer
import kotlinx.io.RawSource

/**
 * Reads [buffer] from its position to its limit, advancing the position.
 */
public class ByteBufferBackedRawSource(private val buffer: ByteBuffer) : RawSource {
    override fun readAtMostTo(sink: Buffer, byteCount: Long): Long {
        if (!buffer.hasRemaining()) return -1
        val bytes = ByteArray(minOf(byteCount, buffer.remaining().toLong()).toInt())
        buffer.get(bytes)
        sink.write(bytes)
        return bytes.size.toLong()
    }

    override fun close() {}
}
