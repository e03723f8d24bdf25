package io.github.jalviza.komuxer.kotlinxio.sources

import kotlinx.io.Buffer
import kotlinx.io.RawSource

/**
 * Reads each of [sources] to its end in turn, as one source.
 */
public class MultiRawSource(private vararg val sources: RawSource) : RawSource {
    private var index = 0

    override fun readAtMostTo(sink: Buffer, byteCount: Long): Long {
        while (index < sources.size) {
            val read = sources[index].readAtMostTo(sink, byteCount)
            if (read != -1L) return read
            index++
        }
        return -1
    }

    override fun close() {
        sources.forEach { it.close() }
    }
}
