package io.github.jalviza.komuxer.amf.elements.primitives

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import kotlinx.io.Source

public fun amf0NullFrom(source: Source): AmfNull {
    // Returns a fresh instance rather than the shared default.
    require(source.readByte() == Amf0Type.NULL.value) { "Amf0Null cannot read buffer because it's not NULL type" }
    return AmfNull()
}
