/*
 * Suspending reads from a Ktor ByteReadChannel into a 24-bit integer or a kotlinx.io Buffer.
 */
package io.github.jalviza.komuxer.rtmp.util.extensions

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readByte
import io.ktor.utils.io.readFully
import kotlinx.io.Buffer

suspend fun ByteReadChannel.readInt24(): Int {
    // Masking each byte with 0xFF stops sign extension, so bytes 01 02 03 give 0x010203, which is
    // 66051.
    return (this.readByte().toInt() and 0xFF) shl 16 or
            ((this.readByte().toInt() and 0xFF) shl 8) or
            (this.readByte().toInt() and 0xFF)
}

suspend fun ByteReadChannel.readFully(buffer: Buffer, size: Int) {
    // Suspends until all size bytes arrive, then appends them to the buffer.
    val rawBuffer = ByteArray(size)
    this.readFully(rawBuffer)
    buffer.write(rawBuffer, 0, size)
}
