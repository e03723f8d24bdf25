package io.github.jalviza.komuxer.flv.tags.video

enum class VideoFrameType(val value: Byte) {
    /**
     * Video frame with keyframe placement (frame for display)
     */
    KEY(0x01),

    /**
     * Normal video frame (not keyframe)
     */
    INTER(0x02),

    /**
     * Video frame with disposable placement (frame for display)
     */
    DISPOSABLE_INTER(0x03),

    GENERATED_KEY(0x04),

    /**
     * For VideoCommand codes
     */
    COMMAND(0x05);

    companion object {

        /**
         * Linear lookup over the entries; any byte outside 0x01..0x05, including 0x00, throws
         * IllegalArgumentException.
         */
        fun entryOf(value: Byte): VideoFrameType = entries.find { it.value == value }
            ?: throw IllegalArgumentException("Invalid FrameType value: $value")
    }
}
