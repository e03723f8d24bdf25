package io.github.jalviza.komuxer.flv.tags.video

import io.github.jalviza.komuxer.flv.tags.ModEx

sealed class VideoModEx<T>(type: VideoPacketModExType, value: T) : ModEx<VideoPacketModExType, T>(type, value) {

    override fun toString(): String = "VideoModEx(type=$type, value=$value)"

    /**
     * Carries an unsigned 24-bit offset; only the low three bytes are written on encode.
     */
    class TimestampOffsetNano(value: Int) :
        VideoModEx<Int>(VideoPacketModExType.TIMESTAMP_OFFSET_NANO, value)
}
