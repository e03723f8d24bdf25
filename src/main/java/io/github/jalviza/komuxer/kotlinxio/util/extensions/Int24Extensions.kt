package io.github.jalviza.komuxer.kotlinxio.util.extensions

import kotlinx.io.Sink
import kotlinx.io.Source

/**
 * Big-endian unsigned 24-bit value.
 */
public fun Source.readInt24(): Int =
    ((readByte().toInt() and 0xFF) shl 16) or ((readByte().toInt() and 0xFF) shl 8) or (readByte().toInt() and 0xFF)

/**
 * Writes the low 24 bits big-endian; higher bits are dropped.
 */
public fun Sink.writeInt24(value: Int) {
    writeByte((value shr 16).toByte())
    writeByte((value shr 8).toByte())
    writeByte(value.toByte())
}
