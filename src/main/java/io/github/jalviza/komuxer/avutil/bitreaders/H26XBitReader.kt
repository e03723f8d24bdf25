/*
 * Reads bit fields of any width across byte boundaries, keeping the partly read byte between
 * calls.
 */
package io.github.jalviza.komuxer.avutil.bitreaders

import kotlinx.io.Buffer

/**
 * Reads H.264 / H.265 RBSP fields bit by bit, most significant bit first.
 */
internal class H26XBitReader(private val buffer: Buffer) {
    private var currentByte = 0
    private var bitsLeft = 0

    fun readBoolean(): Boolean = readInt(1) == 1

    fun readInt(bits: Int): Int = readLong(bits).toInt()

    fun readByte(bits: Int): Byte = readLong(bits).toByte()

    fun readLong(bits: Int): Long {
        var result = 0L
        repeat(bits) {
            if (bitsLeft == 0) {
                // Masked so that the shift below sees the unsigned byte.
                currentByte = buffer.readByte().toInt() and 0xFF
                bitsLeft = 8
            }
            // For example, readInt(3) on the byte 0b1010_0000 gives 0b101 = 5 and leaves 5 bits of
            // that byte for the next read.
            bitsLeft--
            result = (result shl 1) or ((currentByte shr bitsLeft) and 1).toLong()
        }
        return result
    }
}
