package io.github.jalviza.komuxer.rtmp.messages.command

/**
 * The enum to specify object encoding.
 *
 * @property value the specified object encoding.
 */
public enum class ObjectEncoding(public val value: Int) {
    /**
     * Specifies that Adobe Action Message Format 0 (AMF0) is supported
     */
    AMF0(0),

    /**
     * Specifies that Adobe Action Message Format 3 (AMF3) is supported.
     */
    AMF3(3),
}
