/*
 * Hands an array to kotlinx.io readers, copying at most the requested bytes per call from an
 * advancing index and returning -1 once the index reaches the end.
 */
package io.github.jalviza.komuxer.kotlinxio.sources

import kotlinx.io.Buffer
import kotlinx.io.RawSource

/**
 * Reads [array] from [startIndex] to its end without copying it first.
 */
public class ByteArrayBackedRawSource(private val array: ByteArray, startIndex: Long = 0) : RawSource {
    private var position = startIndex.toInt()

    override fun readAtMostTo(sink: Buffer, byteCount: Long): Long {
        if (position >= array.size) return -1
        val count = minOf(byteCount, (array.size - position).toLong()).toInt()
        sink.write(array, position, position + count)
        position += count
        return count.toLong()
    }

    override fun close() {}
}
