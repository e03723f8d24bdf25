package io.github.jalviza.komuxer.amf.elements

/**
 * AMF0 type markers, the first byte of every encoded value.
 */
public enum class Amf0Type(public val value: Byte) {
    NUMBER(0x00),
    BOOLEAN(0x01),
    STRING(0x02),
    OBJECT(0x03),
    NULL(0x05),
    UNDEFINED(0x06),
    ECMA_ARRAY(0x08),
    OBJECT_END(0x09),
    STRICT_ARRAY(0x0A),
    LONG_STRING(0x0C),
}
