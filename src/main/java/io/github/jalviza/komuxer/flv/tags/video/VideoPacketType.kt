/*
 * Lists video packet types by wire byte; entryOf looks one up by its byte and throws
 * IllegalArgumentException on unknown values.
 */
package io.github.jalviza.komuxer.flv.tags.video

import io.github.jalviza.komuxer.flv.util.WithValue

/**
 * avcPacketType links the first three types to an AVCPacketType counterpart; every other type
 * leaves it null.
 */
enum class VideoPacketType(override val value: Byte, val avcPacketType: AVCPacketType? = null) :
    WithValue<Byte> {
    SEQUENCE_START(0x00, AVCPacketType.SEQUENCE_HEADER),
    CODED_FRAMES(0x01,AVCPacketType.NALU),
    SEQUENCE_END(0x02,AVCPacketType.END_OF_SEQUENCE),
    CODED_FRAMES_X(0x03),
    META_DATA(0x04),
    MPEG2_TS_SEQUENCE_START(0x05),
    MULTITRACK(0x06),
    MOD_EX(0x07);

    companion object {
        fun entryOf(value: Byte): VideoPacketType = entries.find { it.value == value }
            ?: throw IllegalArgumentException("Invalid VideoPacketType value: $value")
    }
}
