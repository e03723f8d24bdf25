package io.github.jalviza.komuxer.rtmp.messages.command

/**
 * Enum for specifying stream types for publishing.
 *
 * @property value The corresponding string value.
 */
public enum class StreamPublishType(public val value: String) {
    /**
     * The stream isn't recorded, only received by a player.
     */
    LIVE("live"),

    /**
     * Records the stream with the name streamName in the current directory on the server. If a file with the same name
     * already exists, it is overwritten.
     */
    RECORD("record"),

    /**
     * Appends the stream to a file named streamName.flv in the current directory on the server, or creates an empty FLV
     * file with this name if it does not exist already.
     */
    APPEND("append"),
    /**
     * The semicolon ends the entry list; Kotlin requires it before the companion object.
     */
    ;

    public companion object {
        public fun fromValue(value: String): StreamPublishType {
            // Matches the wire string, not the enum name: "live" gives LIVE, but "LIVE" throws
            // IllegalArgumentException.
            return entries.firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown stream type: $value")
        }
    }
}
