package io.github.jalviza.komuxer.amf.elements.primitives

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import kotlinx.io.Source

public fun amf0BooleanFrom(source: Source): AmfBoolean {
    // Consumes the marker byte before checking it, so a failed check still advances the source.
    require(source.readByte() == Amf0Type.BOOLEAN.value) { "Amf0Boolean cannot read buffer because it's not BOOLEAN type" }
    // Only the byte 1 reads as true; any other value byte reads as false.
    return AmfBoolean(source.readByte() == 1.toByte())
}
