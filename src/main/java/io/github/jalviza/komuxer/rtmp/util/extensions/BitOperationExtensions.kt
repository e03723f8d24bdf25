/*
 * Infix helpers that turn a Boolean or Byte into an Int before shifting or OR-ing.
 */
package io.github.jalviza.komuxer.rtmp.util.extensions

/**
 * true shl 3 gives 8; false gives 0.
 */
infix fun Boolean.shl(bitCount: Int): Int {
    return toInt() shl bitCount
}

infix fun Boolean.shr(bitCount: Int): Int {
    return toInt() shr bitCount
}

/**
 * toInt sign-extends, so (-1).toByte() or 0x01 gives -1, not 0xFF.
 */
infix fun Byte.or(b: Byte): Int {
    return toInt() or b.toInt()
}

infix fun Byte.or(other: Int): Int {
    return toInt() or other
}

infix fun Byte.shl(bitCount: Int): Int {
    return toInt() shl bitCount
}

infix fun Byte.shr(bitCount: Int): Int {
    return toInt() shr bitCount
}

fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}
