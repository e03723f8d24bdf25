/*
 * Turns a byte stream into its payload form by dropping the 03 that follows two zero bytes, and
 * measures a leading start code by peeking. The rbsp getter drains the source on every access,
 * while startCodeSize leaves it unread.
 */
package io.github.jalviza.komuxer.avutil.util.extensions

import kotlinx.io.Buffer
import kotlinx.io.Source

internal val Source.rbsp: Buffer
    get() = Buffer().also { output ->
        while (this.request(1)) {
            val currentByte = readByte()

            // A single zero may begin a 00 00 03 escape, so up to two more bytes are read before
            // anything is written.
            if (currentByte == 0x00.toByte()) {
                // Potential start of 0x000003 or 0x000000
                if (request(1)) {
                    val prev = readByte()
                    if (prev == 0x00.toByte()) {
                        if (request(1)) {
                            val next = readByte()
                            // For example, 00 00 03 01 becomes 00 00 01, because the 03 is
                            // consumed and never written.
                            if (next == 0x03.toByte()) {
                                // Found 0x000003 -> skip 3 and write 0 0
                                output.writeByte(0x00)
                                output.writeByte(0x00)
                            } else {
                                // Pattern was something else (e.g., 0x000005), keep all
                                output.writeByte(0x00)
                                output.writeByte(0x00)
                                // The third byte is written as read and scanning resumes after it,
                                // so it is never treated as the start of another pattern.
                                output.writeByte(next)
                            }
                        } else {
                            output.writeByte(0x00)
                            output.writeByte(0x00)
                        }
                    } else {
                        output.writeByte(0x00)
                        output.writeByte(prev)
                    }
                } else {
                    output.writeByte(currentByte)
                }
            } else {
                output.writeByte(currentByte)
            }
        }
    }



internal val Source.startCodeSize: Int
    get() {
        // Fewer than four available bytes gives 0, even when they are 00 00 01.
        if(!request(4)) return 0
        return when(peek().readInt()){
            0x00_00_00_01 -> 4
            else -> {
                // Clearing the low byte and shifting right leaves the first three bytes, so 00 00
                // 01 65 gives 0x000001 and therefore 3.
                when(peek().readInt().and(0xFF.inv()).shr(8)) {
                    0x00_00_01 -> 3
                    else -> 0
                }
            }
        }
    }
