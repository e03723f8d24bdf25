/*
 * Inspect a ByteBuffer at its position without moving it: the start code length (4, 3 or 0), and
 * whether a length prefix matches the rest.
 */
package io.github.jalviza.komuxer.avutil.util.extensions

import java.nio.ByteBuffer

internal val ByteBuffer.startCodeSize: Int get() {
    return when {
        get(position()) == 0.toByte() && get(position() + 1) == 0.toByte() && get(position() + 2) == 0.toByte() && get(position() + 3) == 1.toByte() -> 4
        get(position()) == 0.toByte() && get(position() + 1) == 0.toByte() && get(position() + 2) == 1.toByte() -> 3
        else -> 0
    }
}

internal fun ByteBuffer.isAvcc(): Boolean = getInt(position()) == remaining() - 4
