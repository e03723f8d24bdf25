package io.github.jalviza.komuxer.amf.elements.primitives

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import kotlinx.io.Source
import kotlinx.io.readDouble

public fun amf0NumberFrom(source: Source): AmfNumber {
    // The marker must match before the eight payload bytes are read.
    require(source.readByte() == Amf0Type.NUMBER.value) { "Amf0Number cannot read buffer because it's not NUMBER type" }
    return AmfNumber(source.readDouble())
}
