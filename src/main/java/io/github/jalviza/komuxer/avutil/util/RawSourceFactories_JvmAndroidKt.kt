package io.github.jalviza.komuxer.avutil.util

import io.github.jalviza.komuxer.avutil.util.extensions.isAvcc
import io.github.jalviza.komuxer.avutil.util.extensions.startCodeSize
import io.github.jalviza.komuxer.kotlinxio.sources.ByteBufferBackedRawSource

import java.nio.ByteBuffer

import kotlinx.io.RawSource

public fun ByteBuffer.transformToAVCC(): Pair<RawSource, Int> {
    if(isAvcc()) return ByteBufferBackedRawSource(this) to remaining()
    val startCodeSize = startCodeSize
    position(position() + startCodeSize)
    return ByteBufferBackedRawSource(this)
        .transformToAVCC(remaining())
}
