/*
 * Maps video ModEx types to codecs that write and read their payloads. The companion holds the
 * codec set, builds one shared encoder from it tagged with the MOD_EX packet type, and resolves a
 * codec by its type.
 */
package io.github.jalviza.komuxer.flv.tags.video

import io.github.jalviza.komuxer.flv.tags.ModExCodec
import io.github.jalviza.komuxer.flv.tags.ModExEncoder
import io.github.jalviza.komuxer.kotlinxio.util.extensions.readInt24
import io.github.jalviza.komuxer.kotlinxio.util.extensions.writeInt24
import kotlinx.io.Sink
import kotlinx.io.Source

sealed class VideoModExCodec<T> : ModExCodec<VideoPacketModExType,T>{

    internal companion object {

        private val codecs: Set<timestampOffsetNano> = setOf(
            timestampOffsetNano,
        )

        internal val encoder = ModExEncoder(
            codecs,
            VideoPacketType.MOD_EX.value
        )
        /**
         * Throws IllegalArgumentException for any type that has no registered codec.
         */
        internal fun codecOf(type: VideoPacketModExType): timestampOffsetNano {
            return codecs.firstOrNull { it.type == type } ?: throw IllegalArgumentException("Invalid VideoModExCodec type: $type")
        }
    }

    object timestampOffsetNano : VideoModExCodec<Int>() {
        override val type: VideoPacketModExType = VideoPacketModExType.TIMESTAMP_OFFSET_NANO
        /**
         * Three bytes, matching the 24-bit write and read below.
         */
        override val size: Int = 3

        override fun encode(output: Sink, value: Int) {
            output.writeInt24(value)
        }

        override fun decode(source: Source): VideoModEx.TimestampOffsetNano {
            return VideoModEx.TimestampOffsetNano(source.readInt24())
        }
    }
}
