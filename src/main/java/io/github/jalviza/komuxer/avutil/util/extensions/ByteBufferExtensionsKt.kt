package io.github.jalviza.komuxer.avutil.util.extensions

import java.nio.ByteBuffer

internal val ByteBuffer.startCodeSize: Int get() {
    return when {
        get(0) == 0.toByte() && get(1) == 0.toByte() && get(2) == 0.toByte() && get(3) == 1.toByte() -> 4
        get(0) == 0.toByte() && get(1) == 0.toByte() && get(2) == 1.toByte() -> 3
        else -> 0
    }
}

internal fun ByteBuffer.isAvcc(): Boolean = getInt(0) == remaining() - 4
