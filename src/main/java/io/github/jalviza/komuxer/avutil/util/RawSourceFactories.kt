/*
 * Turns one NAL unit, given as an array, a kotlinx Buffer or a ByteBuffer, into AVCC form: a
 * four-byte big-endian length followed by the payload, returned together with its total byte
 * count. Data already in AVCC form is passed through unchanged. Otherwise the start code is
 * skipped, and MultiRawSource prepends the length header.
 */
package io.github.jalviza.komuxer.avutil.util

import io.github.jalviza.komuxer.avutil.util.extensions.isAvcc
import io.github.jalviza.komuxer.avutil.util.extensions.startCodeSize
import io.github.jalviza.komuxer.kotlinxio.sources.ByteArrayBackedRawSource
import io.github.jalviza.komuxer.kotlinxio.sources.ByteBufferBackedRawSource
import io.github.jalviza.komuxer.kotlinxio.sources.MultiRawSource
import java.nio.ByteBuffer
import kotlinx.io.Buffer
import kotlinx.io.RawSource

public fun ByteArray.transformToAVCC(): Pair<RawSource, Int> {
    if(isAvcc()) return ByteArrayBackedRawSource(this) to size
    val startCodeSize = startCodeSize
    // For a 4-byte start code followed by 10 payload bytes, size is 14, so the header holds 10 and
    // the returned count is 14.
    return ByteArrayBackedRawSource(this, startCodeSize.toLong())
        .transformToAVCC(size - startCodeSize)
}
public fun Buffer.transformToAVCC(): Pair<RawSource, Int> {
    if(isAvcc()) return this to size.toInt()
    // skip consumes the start code from this buffer, so the size read next is the payload length.
    skip(startCodeSize.toLong())
    return transformToAVCC(size.toInt())
}

public fun RawSource.transformToAVCC(naluSize: Int): Pair<MultiRawSource, Int> {
    return MultiRawSource(
        Buffer().also {
            it.writeInt(naluSize)
        },
        this,
    ) to naluSize + AVCC_HEADER_SIZE
}

private const val AVCC_HEADER_SIZE = 4

public fun ByteBuffer.transformToAVCC(): Pair<RawSource, Int> {
    if(isAvcc()) return ByteBufferBackedRawSource(this) to remaining()
    val startCodeSize = startCodeSize
    // This moves the caller's ByteBuffer position past the start code.
    position(position() + startCodeSize)
    return ByteBufferBackedRawSource(this)
        .transformToAVCC(remaining())
}
