package io.github.jalviza.komuxer.amf.elements.primitives

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import kotlinx.io.Source
import kotlinx.io.readString

public fun amf0StringFrom(source: Source): AmfString {
    val marker = source.readByte()
    require(marker == Amf0Type.STRING.value || marker == Amf0Type.LONG_STRING.value) { "Amf0String cannot read buffer because it's not STRING type" }
    // The short length prefix is unsigned
    return AmfString(source.readString(if (marker == Amf0Type.STRING.value) (source.readShort().toInt() and 0xFFFF).toLong() else source.readInt().toLong()))
}
