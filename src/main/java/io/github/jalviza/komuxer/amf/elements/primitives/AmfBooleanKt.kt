package io.github.jalviza.komuxer.amf.elements.primitives

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import kotlinx.io.Source

public fun amf0BooleanFrom(source: Source): AmfBoolean {
    // Consumes the marker byte before checking it, so a failed check still advances the source.
    require(source.readByte() == Amf0Type.BOOLEAN.value) { "Amf0Boolean cannot read buffer because it's not BOOLEAN type" }
    // Any non-zero value byte reads as true.
    return AmfBoolean(source.readByte() != 0.toByte())
}
