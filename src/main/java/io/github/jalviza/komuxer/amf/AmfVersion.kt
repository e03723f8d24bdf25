package io.github.jalviza.komuxer.amf

/**
 * The AMF encoding used for script values.
 */
public enum class AmfVersion {
    AMF0,
    AMF3,
}
