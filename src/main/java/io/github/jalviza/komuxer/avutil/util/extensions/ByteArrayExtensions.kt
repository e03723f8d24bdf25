/*
 * Inspects a raw byte array for an Annex B start code or a single 4-byte length prefix.
 */
package io.github.jalviza.komuxer.avutil.util.extensions

internal val ByteArray.startCodeSize: Int get() {
    return when {
        // The 4-byte form is tested first, because 00 00 00 01 would otherwise never be reported
        // as 4.
        size >= 4 && this[0] == 0.toByte() && this[1] == 0.toByte() && this[2] == 0.toByte() && this[3] == 1.toByte() -> 4
        size >= 3 && this[0] == 0.toByte() && this[1] == 0.toByte() && this[2] == 1.toByte() -> 3
        else -> 0
    }
}

internal fun ByteArray.isAvcc(): Boolean{
    if(size < 4) return false
    val avccSize = ((this[0].toInt() and 0xFF) shl 24) or
            ((this[1].toInt() and 0xFF) shl 16) or
            ((this[2].toInt() and 0xFF) shl 8) or
            (this[3].toInt() and 0xFF)
    // For example, a 10-byte array beginning 00 00 00 06 matches, but any trailing or missing byte
    // fails.
    return avccSize == this.size - 4
}
