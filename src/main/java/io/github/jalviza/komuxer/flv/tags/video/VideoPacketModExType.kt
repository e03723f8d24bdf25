/*
 * Lists the video ModEx types by wire byte; entryOf returns the entry with a matching byte or
 * throws IllegalArgumentException.
 */
package io.github.jalviza.komuxer.flv.tags.video

import io.github.jalviza.komuxer.flv.util.WithValue

enum class VideoPacketModExType(override val value: Byte) : WithValue<Byte> {
    TIMESTAMP_OFFSET_NANO(0x00);

    companion object {
        fun entryOf(value: Byte): VideoPacketModExType = entries.find { it.value == value }
            ?: throw IllegalArgumentException("Invalid VideoPacketModExType value: $value")
    }
}
