/*
 * Suspending writers that send an Int to a ByteWriteChannel one byte at a time.
 */
package io.github.jalviza.komuxer.rtmp.util.extensions

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeByte

suspend fun ByteWriteChannel.writeIntLittleEndian(i: Int) {
    // Lowest byte first, so 0x01020304 goes out as 04 03 02 01.
    this.writeByte(i.toByte())
    this.writeByte((i shr 8).toByte())
    this.writeByte((i shr 16).toByte())
    this.writeByte((i shr 24).toByte())
}

suspend fun ByteWriteChannel.writeInt24(i: Int) {
    // Only the low 24 bits are sent, so 0x01020304 writes 02 03 04.
    this.writeByte((i shr 16).toByte())
    this.writeByte((i shr 8).toByte())
    this.writeByte(i.toByte())
}
